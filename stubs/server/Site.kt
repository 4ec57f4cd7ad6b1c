// Stand-in for the site's server (see StandInServer.kt): the site's state kept in memory and the API
// actions that read and change it. Each answer carries the fields that the app's models read
// (@JsonField names of the models in com.alladex.app.cyrinex.models), under the envelope's `code`.
package standin

import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class Site {
    class User(@JvmField val id: Int, @JvmField var name: String, @JvmField var password: String) {
        @JvmField val ck = "ck$id"
        @JvmField val channel = "ch$id"
        @JvmField val friends = LinkedHashSet<Int>()
        @JvmField val pendings = LinkedHashSet<Int>() // offers made to this user
        @JvmField val blacklist = LinkedHashMap<Int, Long>()
        @JvmField val fields = JSONObject() // profile fields set by welsarix edit
        @JvmField var avatar = ""
        @JvmField var contact = "" // the e-mail or phone the user registered with
        @JvmField var pushKey: String? = null
        @JvmField var mailEvents = 0
        // Whether the user synced the phone book and confirmed a phone (a phone registration does).
        @JvmField var synchronized = false
        @JvmField var confirmPhone = false
        @JvmField var adult = false
        @JvmField var male = true
        @JvmField var moder = false // a chat moderator, who gets the ban form of an answer
        @JvmField val registered = System.currentTimeMillis() / 1000
        @JvmField var lastVisit = 0L
        @JvmField val files = ArrayList<Int>()
        @JvmField var autoreg = false // made by the site without a contact; registering gives it one
    }

    class Room(@JvmField val id: Int, @JvmField val name: String) {
        @JvmField val messages = ArrayList<JSONObject>()
        @JvmField val disabledFor = HashSet<Int>()
        @JvmField val banned = HashMap<Int, Long>() // user -> banned until (unix time)
        // A ZAGS room, a quiz room, a lawless room, a community room (among the adult ones when adult).
        @JvmField var zags = false
        @JvmField var viktorina = false
        @JvmField var lawless = false
        @JvmField var comm = false
        @JvmField var adult = false
        @JvmField val present = LinkedHashSet<Int>() // the users who opened the room or spoke in it
        @JvmField val quiz = HashMap<Int, IntArray>() // user -> [right answers, points] of a quiz room
    }

    // A mail conversation: two users, or a named group talk of several.
    class Talk(@JvmField val id: Int, @JvmField var name: String?, @JvmField val creator: Int) {
        @JvmField val members = LinkedHashSet<Int>()
        @JvmField val muted = HashSet<Int>()
        @JvmField var avatar = ""
    }

    // A talk as one member sees it in their contact list (each member has their own row).
    class Contact(@JvmField val id: Int, @JvmField val owner: Int, @JvmField val talk: Talk) {
        @JvmField var list = 0 // the app's list numbers: 0 inbox, 2 spam, 3 archive, 4 garbage
        @JvmField var unread = 0
        @JvmField var mtime = 0L
        @JvmField var clearedBefore = 0
        // The other user of a talk of two, else 0.
        val talker: Int
            get() = if (talk.name == null) talk.members.firstOrNull { it != owner } ?: 0 else 0
    }

    class Message(@JvmField val id: Int, @JvmField val from: Int, @JvmField val talk: Talk,
                  @JvmField val text: String, @JvmField val date: Long) {
        @JvmField val readBy = HashSet<Int>()
        @JvmField val files = ArrayList<String>()
    }

    private val ids = AtomicInteger(100)
    @JvmField val users = LinkedHashMap<Int, User>()
    @JvmField val rooms = LinkedHashMap<Int, Room>()
    @JvmField val talks = ArrayList<Talk>()
    @JvmField val contacts = ArrayList<Contact>()
    @JvmField val mail = ArrayList<Message>()
    @JvmField val files = LinkedHashMap<Int, ByteArray>()
    @JvmField val attachments = LinkedHashMap<Int, Attachment>() // the stored files' kinds and names (Attachments.kt)
    @JvmField val likes = HashMap<String, MutableMap<Int, Int>>() // "<Ot>_<Oid>" -> user -> 1 like, -1 dislike
    @JvmField val acl = HashMap<String, Int>() // "<Ot>_<Oid>" -> access value
    @JvmField val zags = ArrayList<JSONObject>()
    @JvmField val complaints = ArrayList<Map<String, List<String>>>()
    @JvmField val moderatorCalls = ArrayList<Int>() // ids of the chat messages a moderator was called to
    @JvmField val remarks = LinkedHashMap<Int, Remark>() // moderators' remarks on users (Remarks.kt)
    // Phone-book friendship: the status one user gave another ("<from>><to>": 1 none, 2 offered, 3 blocked) and its note.
    @JvmField val syncStatus = HashMap<String, Int>()
    @JvmField val syncNotes = HashMap<String, String>()
    // What the site sent to an e-mail or phone (contact to text), and the phones that called the
    // site's confirmation number (as the phone network tells the site); codes waiting per contact.
    @JvmField val outbox = ArrayList<Pair<String, String>>()
    @JvmField val calls = HashSet<String>()
    // The site's number that a phone calls to confirm, as shown, and how long (minutes) a call is awaited.
    @JvmField var callNumber = "+7 900 000-00-00"
    @JvmField var callMinutes = 5
    // The calls the site answered ("<group>/<action>"), in order.
    @JvmField val received: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    private val regCodes = HashMap<String, String>()
    private val restoreCodes = HashMap<String, String>()
    private val sessions = HashMap<String, Int>()
    // The long poll's events of each channel with their serials, kept until a poll shows that its client has them.
    private val channels = HashMap<String, ArrayList<Pair<Int, JSONObject>>>()
    private val serial = AtomicInteger()
    @JvmField var host = "127.0.0.1"
    // The site's default user picture (StandInServer serves it), shown for a user without a photo of their own.
    private val defaultAvatar get() = "https://$host/i/avatar.png"
    // Site texts and catalogues that the app shows as the server gives them; empty until a test sets them.
    @JvmField var regText = ""
    @JvmField val stickerCategories = JSONArray()
    @JvmField val oauthLinks = JSONObject()
    @JvmField val headTypes = JSONArray()
    @JvmField val headCosts = JSONObject()
    @JvmField val complaintReasons = JSONArray() // {id, label} the site offers for a complaint
    // How long a long poll waits for an event before it answers with none.
    @JvmField var pollMillis = 2000L

    @Synchronized
    fun addUser(name: String, password: String): User {
        val user = User(ids.incrementAndGet(), name, password)
        users[user.id] = user
        return user
    }

    @Synchronized
    fun addRoom(name: String): Room {
        val room = Room(ids.incrementAndGet(), name)
        rooms[room.id] = room
        return room
    }

    // A remark that the moderator [moder] makes on [user] about [data] (the remarked text), active [days] days.
    @Synchronized
    fun addRemark(user: User, moder: User, reason: String, comment: String, data: String, days: Int = 7): Remark =
        Remark(ids.incrementAndGet(), user, moder, reason, comment, data, days).also { remarks[it.id] = it }

    fun user(name: String): User? = users.values.firstOrNull { it.name.equals(name, true) }

    // The user's open sessions; ending them is how the site logs a user out from elsewhere.
    @Synchronized
    fun sessionsOf(user: User): Int = sessions.values.count { it == user.id }

    @Synchronized
    fun endSessions(user: User) {
        sessions.values.removeAll { it == user.id }
    }

    // Queues an event of the long poll for the user's channel.
    fun push(user: User, event: JSONObject) {
        synchronized(channels) {
            channels.getOrPut(user.channel) { ArrayList() }.add(serial.incrementAndGet() to event)
            (channels as java.lang.Object).notifyAll()
        }
    }

    // A poll of a channel whose client has the events up to the serial seen (the Etag it sends back, 0 for
    // a new client): those are done with, the others are answered, waiting up to millis for one. So an
    // answer that no client reads (a poll that ended with its client, as the app's does while the app is
    // covered) leaves its events for the next poll. Gives the events and the serial for the answer's Etag.
    fun poll(channel: String, millis: Long, seen: Int): Pair<JSONArray, Int> {
        val end = System.currentTimeMillis() + millis
        synchronized(channels) {
            val queue = channels.getOrPut(channel) { ArrayList() }
            queue.removeAll { it.first <= seen }
            while (queue.isEmpty() && System.currentTimeMillis() < end) (channels as java.lang.Object).wait(end - System.currentTimeMillis())
            return JSONArray(queue.map { it.second }) to (queue.maxOfOrNull { it.first } ?: seen)
        }
    }

    @Synchronized
    fun answer(call: Call): JSONObject {
        val key = call.group.removePrefix("api/") + "/" + call.action
        val me = call.sid?.let { sessions[it] }?.let { users[it] }
        received.add(key)
        if (me == null && key !in OPEN) return JSONObject().put("code", 1001).put("CK", "")
        if (me != null && key in WITH_CK && call.p("CK") != me.ck) return error(8)
        return try {
            val json = act(key, call, me)
            if (!json.has("code")) json.put("code", 0)
            json.put("time", System.currentTimeMillis() / 1000)
        } catch (e: Failure) {
            error(e.code)
        }
    }

    private class Failure(val code: Int) : RuntimeException()

    private fun fail(code: Int): Nothing = throw Failure(code)

    private fun error(code: Int) = JSONObject().put("code", code)

    private fun act(key: String, call: Call, me: User?): JSONObject = when (key) {
        // Session and account
        "session/login" -> {
            val user = user(call.p("login") ?: "") ?: fail(1003)
            if (call.p("login").isNullOrEmpty() || call.p("password").isNullOrEmpty()) fail(1002)
            if (user.password != call.p("password")) fail(1003)
            JSONObject().put("attributes", attributes(startSession(call, user)))
        }
        "session/check" -> JSONObject().put("attributes", attributes(me ?: fail(1004)))
        "session/logout" -> {
            sessions.remove(call.sid)
            JSONObject()
        }
        "session/addGCMKey" -> {
            me!!.pushKey = call.p("rid")
            JSONObject()
        }
        // Registration: an e-mail gets its password by mail; a phone is confirmed by the user's call
        // to the site's number (or the code sent to it by SMS), then gets its password.
        "reg/can" -> JSONObject().put("can", if ((call.p("contact") ?: "") in regCodes) 1 else 0)
        "reg/register" -> {
            val contact = call.p("contact")?.trim() ?: ""
            if (contact.isEmpty()) fail(3001)
            if (user(contact) != null || users.values.any { it.contact == contact }) {
                JSONObject().put("code", 3002).put("error", "$contact is already registered")
            } else if (me != null && me.autoreg) {
                // An auto-registered user takes the contact; the site's confirm page confirms it.
                me.contact = contact
                JSONObject().put("reg_type", if (contact.contains("@")) 2 else 1)
            } else if (contact.contains("@")) {
                val user = addUser(contact, "pw" + (100000..999999).random())
                user.contact = contact
                outbox.add(contact to user.password)
                JSONObject().put("reg_type", 2)
            } else {
                regCodes[contact] = (1000..9999).random().toString()
                outbox.add(contact to regCodes[contact]!!)
                JSONObject().put("reg_type", 1).put("call_details", callDetails())
            }
        }
        "reg/confirm" -> {
            val contact = call.p("contact") ?: ""
            val code = regCodes[contact] ?: fail(3006)
            if (if (call.p("code") != null) call.p("code") != code else contact !in calls) fail(3008)
            regCodes.remove(contact)
            val user = addUser(contact, "pw" + (100000..999999).random())
            user.contact = contact
            user.confirmPhone = true
            JSONObject().put("password", user.password)
        }
        // Restoring: the users of a nick, e-mail or phone; an e-mail gets a code, a phone confirms by
        // calling; the confirmed contact's users are listed with their passwords.
        "reg/restore_request" -> {
            val contact = call.p("contact")?.trim() ?: ""
            val owners = users.values.filter { it.name.equals(contact, true) || it.contact == contact }
            if (owners.isEmpty()) fail(3001)
            val address = owners.first().contact.ifEmpty { fail(3007) }
            val json = JSONObject().put("contact", address)
            if (user(contact) != null) json.put("name", user(contact)!!.name)
            if (address.contains("@")) {
                restoreCodes[address] = (1000..9999).random().toString()
                outbox.add(address to restoreCodes[address]!!)
                json.put("type", "email")
            } else {
                json.put("type", "phone").put("call_details", callDetails())
            }
        }
        "reg/restore_confirm" -> {
            val contact = call.p("contact") ?: ""
            val ok = if (call.p("type") == "phone") contact in calls else restoreCodes[contact] == call.p("code")
            if (!ok) fail(3008)
            restoreCodes.remove(contact)
            JSONObject().put("users_list", JSONArray(users.values.filter { it.contact == contact }
                .map { JSONObject().put("name", it.name).put("password", it.password) }))
        }

        // Common
        "common/getCommonLinksInfo" -> JSONObject().put("lp", host).put("siteDomain", host)
            .put("apiSuffix", "api").put("neoapiSuffix", "neoapi").put("ajaxSuffix", "ajax").put("xhrSuffix", "xhr")
            .put("mysiteUrl", "https://$host/mysite/$NAME_STUB/").put("mysiteNameStub", NAME_STUB)
            .put("iconUrl", "https://$host/i/").put("smileUrl", "https://$host/s/").put("phoneUrl", "https://$host/phone/")
            .put("phoneConfirmUrl", "https://$host/reg/confirm/?phone=$CONTACT_STUB&CK=$CK_STUB")
            .put("emailConfirmUrl", "https://$host/reg/confirm/?email=$CONTACT_STUB&CK=$CK_STUB")
            .put("contactStub", CONTACT_STUB).put("ckStub", CK_STUB)
        "common/onAppOpen", "common/androidNotificationShow", "common/onAction" -> JSONObject()
        "common/getTopCounts" -> counters(me)
        "common/getRegText" -> JSONObject().put("text", regText)
        "common/getOAuthLinks" -> JSONObject(oauthLinks.toString())
        "common/getStickers" -> JSONObject().put("categories", stickerCategories)
        // The link of the user's newest uploaded file, which the format panel pastes.
        "common/getClipboardLink" -> JSONObject().put("link", me?.files?.lastOrNull()?.let { "https://$host/files/$it" } ?: "")
        "services/getUserHeadsConfig" -> JSONObject().put("Types", headTypes).put("Cost", headCosts)
        "ama1k3r/getYandexIdForApp" -> JSONObject().put("id", me?.id?.toString() ?: "")

        // Chat
        "chat/getRooms" -> JSONObject().put("rooms", JSONArray(rooms.values.filter { !it.comm }.map { room(it, me) }))
            .put("commRooms", JSONArray(rooms.values.filter { it.comm && !it.adult }.map { room(it, me) })).put("commRoomsDisabled", 0)
        "chat/allCommRooms" -> if (call.int("Adult") != 0 && !me!!.adult) JSONObject().put("adult_check_UI", JSONObject())
            else JSONObject().put("rooms", JSONArray(rooms.values.filter { it.comm && it.adult == (call.int("Adult") != 0) }.map { room(it, me) }))
        "services/adultConfirm" -> {
            me!!.adult = true
            JSONObject()
        }
        "chat/invite" -> {
            rooms[call.int("Rid")] ?: fail(5002)
            for (id in call.all("frIends")) if ((named(id) ?: fail(3)).id !in me!!.friends) fail(4006)
            JSONObject()
        }
        "chat/banUser" -> {
            val room = rooms[call.int("Rid")] ?: fail(5002)
            val user = named(call.p("Ban")) ?: fail(3)
            room.banned[user.id] = System.currentTimeMillis() / 1000 + call.int("Time", 3600)
            JSONObject().put("message", user.name + " is banned")
        }
        "chat/hideAttaches", "chat/revealAttaches" -> {
            val message = rooms.values.flatMap { it.messages }.firstOrNull { it.optInt("nid") == call.int("Msg_id") } ?: fail(20)
            val hide = call.action == "hideAttaches"
            message.put("hidden_attaches", if (hide) 1 else 0)
            for (user in users.values) push(user, JSONObject().put("event", if (hide) 58 else 59).put("id", message.getInt("nid")))
            JSONObject()
        }
        "chat/callModer" -> {
            val message = rooms.values.flatMap { it.messages }.firstOrNull { it.optInt("nid") == call.int("Call_moder") } ?: fail(20)
            moderatorCalls.add(message.getInt("nid"))
            JSONObject().put("message", "A moderator is called to the message of " + message.optString("name"))
        }
        "chat/zagsReg" -> {
            val partner = named(call.p("partner")) ?: fail(3)
            val record = JSONObject().put("nid", ids.incrementAndGet()).put("ctime", System.currentTimeMillis() / 1000)
                .put("he", userItem(me!!)).put("she", userItem(partner)).put("married", 0)
            zags.add(record)
            push(partner, JSONObject().put("event", 47).put("record", record))
            JSONObject().put("record", record)
        }
        "chat/zagsJournal" -> page(zags.asReversed().filter { r -> call.p("query").isNullOrEmpty() ||
            listOf("he", "she").any { r.getJSONObject(it).getString("name").contains(call.p("query")!!, true) } }, call, "records")
        "blacklist/objectMessage" -> JSONObject().put("message", "Add " + (named(call.p("user")) ?: fail(3)).name + " to the blacklist?")
        "voting/like" -> {
            val votes = likes.getOrPut(call.p("Ot") + "_" + call.p("Oid")) { HashMap() }
            val vote = if (call.int("Down") != 0) -1 else 1
            if (votes[me!!.id] == vote) votes.remove(me.id) else votes[me.id] = vote
            JSONObject().put("likes_count", votes.values.count { it > 0 }).put("dislikes_count", votes.values.count { it < 0 })
        }
        "acl/setACL" -> {
            acl[call.p("Ot") + "_" + call.p("Oid")] = call.int("V")
            JSONObject()
        }
        "user/setShortMode" -> {
            val changed = me!!.fields.optInt("short_" + call.p("Section")) != call.int("Short")
            me.fields.put("short_" + call.p("Section"), call.int("Short"))
            JSONObject().put("changed", if (changed) 1 else 0)
        }
        "complaints/getReasons" -> JSONObject().put("reasons", complaintReasons)
        "complaints/add" -> {
            complaints.add(call.form.fields.toMap())
            JSONObject().put("message", "Complaint No. ${complaints.size} is sent to the moderators")
        }
        // Remarks (Remarks.kt): the remarked user and moderators see a remark; a moderator changes its time or deletes it.
        "remarks/getRemark" -> Remarks.info(remarkFor(call, me!!), me, host)
        "remarks/changeTime" -> {
            val remark = remarkFor(call, me!!)
            if (!me.moder || call.p("user") != remark.user.name) fail(11)
            remark.days = call.int("Time").takeIf { it in Remarks.TIMES } ?: fail(12)
            Remarks.info(remark, me, host)
        }
        "remarks/delete" -> {
            if (!me!!.moder) fail(11)
            remarks.remove(remarkFor(call, me).id)
            JSONObject()
        }
        "mysite/getUser" -> JSONObject().put("user_id", (named(call.p("user")) ?: fail(3)).id)
        "files/select" -> {
            val list = me!!.files.mapNotNull { attachments[it] }.filter { call.int("Ft") == 0 || it.type == call.int("Ft") }.map { widget(it.id)!! }
            val json = page(list, call, "files")
            JSONObject().put("select_widget", JSONObject().put("listingW", JSONObject().put("dirs", JSONArray()).put("files", json.get("files"))))
                .put("filesCnt", list.size)
        }
        "files/copy2me" -> {
            val id = call.int("File_id")
            val data = files[id] ?: fail(9002)
            val exists = me!!.files.any { files[it]?.contentEquals(data) == true }
            val copy = if (exists && call.int("Force") == 0) id else ids.incrementAndGet().also { files[it] = data; me.files.add(it) }
            attachments[id]?.let { a -> if (copy != id) attachments[copy] = Attachment(copy, a.type, a.name, me.id) }
            JSONObject().put("fileId", copy).put("url", "https://$host/files/$copy").put("exists", if (exists) 1 else 0)
        }
        "files/delete" -> {
            if (!me!!.files.remove(call.int("File_id"))) fail(9002)
            JSONObject()
        }
        "files/getActionBarInfo" -> {
            val votes = likes[call.p("Type") + "_" + call.p("Id")].orEmpty()
            JSONObject().put("info", JSONObject().put("votingInfo", JSONObject().put(call.p("Id") + "_" + call.p("Type"),
                JSONObject().put("likes_count", votes.values.count { it > 0 }).put("dislikes_count", votes.values.count { it < 0 })
                    .put("vote", votes[me!!.id] ?: 0))))
        }
        "welsarix/getCommon" -> {
            val user = named(call.p("user_name")) ?: fail(3)
            JSONObject().put("regdate", dateText(user.registered * 1000)).put("post", user.fields.optString("post"))
                .put("last_visit", if (user.lastVisit > 0) dateText(user.lastVisit * 1000) else "")
        }
        // A profile's section: a label row per filled field, its text the field's label and value (the app's row shows the text).
        "welsarix/getSections" -> {
            val user = named(call.p("user_name")) ?: fail(3)
            JSONObject().put("sections", JSONArray().put(JSONObject().put("type", 1).put("title", user.name)
                .put("needEdit", if (user.id == me!!.id) 1 else 0).put("widgets", JSONArray(PROFILE_FIELDS.getValue(1)
                    .filter { user.fields.optString(it.first).isNotEmpty() }
                    .map { JSONObject().put("widget_type", "LabelModel").put("text", it.second + ": " + user.fields.getString(it.first)).put("sub_text", it.second) }))))
        }
        // The form of one's own profile section S: a text input per field, holding the saved value, its label
        // also as the placeholder that an empty field shows.
        "welsarix/getEditWidgets" -> {
            val fields = PROFILE_FIELDS[call.int("S")] ?: fail(2)
            JSONObject().put("widgets", JSONArray(fields.map { (name, label) -> JSONObject().put("widget_type", "TextInputModel")
                .put("name", name).put("label", label).put("placeholder", label).put("value", me!!.fields.optString(name)).put("maxlength", 200) }))
                .put("widgets_accesses", JSONArray(fields.map { JSONObject.NULL })).put("photo_id", 0)
        }
        "welsarix/photoEdit" -> {
            val id = call.int("Photo")
            if (id !in files) fail(9002)
            me!!.avatar = "https://$host/files/$id"
            JSONObject().put("avatar_2x", me.avatar).put("choose_area_2x", me.avatar).put("rotate", 0)
        }
        "welsarix/photoDelete" -> {
            me!!.avatar = ""
            JSONObject().put("default_avatar_2x", "")
        }
        "chat/getRoom" -> JSONObject().put("room", room(rooms[call.int("Rid")] ?: fail(5002), me))
        "chat/getMessages" -> {
            val room = rooms[call.int("Rid")] ?: fail(5002)
            room.present.add(me!!.id)
            page(room.messages.filter { it.optInt("private") == 0 || it.optInt("user_id") == me.id || it.optInt("dst") == me.id }
                .asReversed().map { inRoom(it, me) }, call, "widgets").put("usersCnt", room.present.size).put("showDisableLink", 1)
        }
        "chat/journal" -> page(rooms.values.flatMap { it.messages }.filter { it.optInt("dst") == me!!.id }.asReversed()
            .map { seenBy(it, me) }, call, "widgets")
        "chat/getMessage" -> JSONObject().put("message",
            seenBy(rooms.values.flatMap { it.messages }.firstOrNull { it.optInt("nid") == call.int("Msg_id") } ?: fail(20), me))
        "chat/sendMessage" -> {
            val room = rooms[call.int("Rid")] ?: fail(5002)
            if ((room.banned[me!!.id] ?: 0) > System.currentTimeMillis() / 1000) fail(5004)
            val text = call.p("msg") ?: ""
            if (text.isBlank() && call.all("atT").isEmpty()) fail(5)
            val to = users[call.int("To_user_id")]
            val message = JSONObject().put("nid", ids.incrementAndGet()).put("user_id", me!!.id).put("name", me.name)
                .put("avatar", JSONObject().put("previewURL", me.avatar.ifEmpty { defaultAvatar }).put("width", 40).put("height", 40))
                .put("online_status", JSONObject().put("is_online", 1)).put("room_id", room.id).put("roomName", room.name).put("message", text)
                .put("private", call.int("Private")).put("system", 0).put("date", dateText(System.currentTimeMillis()))
                .put("user_mysite_url", "https://$host/mysite/?name=" + me.name)
            room.present.add(me.id)
            if (to != null) message.put("dst", to.id).put("dst_name", to.name)
            if (call.all("atT").isNotEmpty()) message.put("attaches", Attachments.attaches(attached(call.all("atT"))))
            room.messages.add(message)
            for (user in users.values) if (user.id !in room.disabledFor && (call.int("Private") == 0 || user == me || user == to))
                push(user, JSONObject().put("event", 44).put("message", inRoom(message, user)))
            JSONObject().put("message", seenBy(message, me))
        }
        "chat/answer" -> {
            val message = rooms.values.flatMap { it.messages }.firstOrNull { it.optInt("nid") == call.int("Msg_id") } ?: fail(20)
            val author = users[message.optInt("user_id")] ?: fail(3)
            JSONObject().put("messageWidget", inRoom(message, me)).put("roomName", rooms[call.int("Rid")]?.name ?: "")
                .put("userWidget", userItem(author).put("light_widget", JSONObject().put("id", author.id).put("name", author.name))).put("to_blacklist", if (author.id != me!!.id && author.id !in me.blacklist) 1 else 0)
                .put("from_blacklist", if (author.id in me.blacklist) 1 else 0)
                .put("banWidget", if (!me.moder) JSONObject.NULL else JSONObject().put("userId", author.id).put("msgId", message.optInt("nid"))
                    .put("roomId", message.optInt("room_id")).put("banTime", choices("Time", "Ban for", listOf(3600 to "An hour", 86400 to "A day")))
                    .put("banReasons", choices("Ban_reason", "Reason", listOf(1 to "Flood", 2 to "Insults"))))
        }
        "chat/disableInApp" -> {
            val room = rooms[call.int("Rid")] ?: fail(5002)
            if (call.int("Disable") != 0) room.disabledFor.add(me!!.id) else room.disabledFor.remove(me!!.id)
            JSONObject()
        }
        // The people of a room (by gender: 1 men, 0 women), of all rooms (or only the user's friends among
        // them), or a quiz room's rating by points (Vik_sort 1) or by right answers; narrowed by name.
        "chat/getUsersInChat", "chat/getUsersInChats", "chat/viktorinaRating" -> {
            val room = if (call.action == "getUsersInChats") null else rooms[call.int("Rid")] ?: fail(5002)
            val base = if (call.action == "viktorinaRating") room!!.quiz.keys else room?.present ?: rooms.values.flatMap { it.present }.toSet()
            var list = base.mapNotNull { users[it] }
            val everyone = list.size
            if (call.p("Gender_filter") != null) list = list.filter { (if (it.male) 1 else 0) == call.int("Gender_filter") }
            if (call.int("Friend") != 0) list = list.filter { it.id in me!!.friends }
            val sortBy = if (call.int("Vik_sort") == 1) 1 else 0
            if (call.action == "viktorinaRating") list = list.sortedByDescending { room!!.quiz[it.id]!![sortBy] }
            list = list.filter { call.p("query").isNullOrEmpty() || it.name.contains(call.p("query")!!, true) }
            // A player's number is his place in the room's rating by the score it is sorted by.
            val places = room?.quiz?.entries?.sortedByDescending { it.value[sortBy] }?.map { it.key }
            JSONObject().put("users", JSONArray(list.map { user -> userItem(user).put("gender", if (user.male) 1 else 0)
                .apply { room?.quiz?.get(user.id)?.let { put("chatState", JSONObject().put("viktorina", JSONObject().put("number", places!!.indexOf(user.id) + 1).put("points", it[1]))) } } }))
                .put("usersCnt", everyone).put("friendsCnt", list.count { it.id in me!!.friends })
        }

        // Mail
        "mail/getContacts" -> {
            val list = call.int("List")
            val mine = contacts.filter { it.owner == me!!.id && it.list == list }
                .filter { call.p("q").isNullOrEmpty() || (it.talk.name ?: users[it.talker]!!.name).contains(call.p("q")!!, true) }
                .sortedByDescending { it.mtime }
            page(mine.map { contact(it) }, call, "contacts").put("counters", counters(me))
        }
        "mail/getContactsByIds" -> {
            val found = JSONObject()
            for (id in call.all("CoNtacts")) found.put(id, contacts.firstOrNull { it.id.toString() == id && it.owner == me!!.id }
                ?.let { contact(it) } ?: JSONObject.NULL)
            JSONObject().put("contacts", found)
        }
        "mail/getSectionsCounters" -> JSONObject().apply {
            for (list in 0..4) put(list.toString(), contacts.count { it.owner == me!!.id && it.list == list && it.unread > 0 })
        }
        "mail/findContact" -> {
            val byTalk = talks.firstOrNull { it.id == call.int("Talk_id") && me!!.id in it.members }
            val row = if (byTalk != null) rowOf(me!!, byTalk)
                else contactOf(me!!, users[call.int("User_id")] ?: user(call.p("text_addr") ?: "") ?: fail(2001))
            JSONObject().put("contact", contact(row))
        }
        "mail/getMessages" -> {
            val contact = ownContact(me!!, call.int("Contact"))
            page(talkOf(contact).asReversed().map { message(it, me) }, call, "messages")
                .put("contact_info", contact(contact))
        }
        "mail/getMessagesByIds" -> {
            val contact = ownContact(me!!, call.int("Contact"))
            val wanted = call.all("MeSsages").toSet()
            JSONObject().put("messages", JSONObject().apply {
                for (m in talkOf(contact)) if (m.id.toString() in wanted) put(m.id.toString(), message(m, me))
            })
        }
        "mail/sendMessage" -> {
            val text = call.p("texttT") ?: ""
            if (text.isBlank() && call.all("atT").isEmpty()) fail(5)
            val receivers = call.all("reCeivers").map { named(it) ?: fail(2001) }
            val talk = when {
                call.p("Contact") != null -> ownContact(me!!, call.int("Contact")).talk
                receivers.size > 1 || call.p("subject") != null -> {
                    // A new group talk of the sender and the receivers, named by the subject.
                    if (receivers.size + 1 > 50) fail(2016)
                    Talk(ids.incrementAndGet(), call.p("subject") ?: "", me!!.id).also {
                        it.members.add(me.id)
                        receivers.forEach { r -> it.members.add(r.id) }
                        talks.add(it)
                    }
                }
                else -> contactOf(me!!, named(call.p("user")) ?: receivers.firstOrNull() ?: fail(2001)).talk
            }
            for (id in talk.members) if (id != me!!.id && talk.name == null) {
                if (me.id in users[id]!!.blacklist) fail(15)
                if (id in me.blacklist) fail(14)
            }
            attached(call.all("atT"))
            val message = Message(ids.incrementAndGet(), me!!.id, talk, text, System.currentTimeMillis() / 1000)
            message.files.addAll(call.all("atT"))
            message.readBy.add(me.id)
            mail.add(message)
            for (id in talk.members) {
                val row = rowOf(users[id]!!, talk)
                row.mtime = message.date
                if (row.list == 4) row.list = 0
                if (id == me.id) continue
                row.unread++
                users[id]!!.mailEvents++
                push(users[id]!!, JSONObject().put("event", 64).put("type", 3).put("cnt", users[id]!!.mailEvents))
                if (id !in talk.muted) push(users[id]!!, JSONObject().put("event", 0).put("nid", message.id)
                    .put("messages", JSONObject().put(message.id.toString(), message(message, users[id]!!))).put("contact", contact(row)))
            }
            JSONObject().put("message", message(message, me)).put("contact", contact(rowOf(me, talk)))
        }
        "mail/typing" -> JSONObject()
        "mail/markContactsAsRead" -> {
            for (contact in selected(me!!, call)) {
                contact.unread = 0
                for (m in talkOf(contact)) m.readBy.add(me.id)
            }
            JSONObject().put("new_cnt", contacts.count { it.owner == me.id && it.unread > 0 })
        }
        "mail/spamContacts", "mail/archiveContacts", "mail/swapContacts" -> {
            // Each moves the contacts to its list, or back to the inbox when its flag is 0.
            val (flag, list) = when (call.action) { "spamContacts" -> "Spam" to 2; "archiveContacts" -> "Archive" to 3; else -> "Garbage" to 4 }
            for (contact in selected(me!!, call)) contact.list = if (call.int(flag, 1) != 0) list else 0
            JSONObject().put("counters", counters(me))
        }
        "mail/eraseContacts" -> {
            contacts.removeAll(selected(me!!, call).toSet())
            JSONObject()
        }
        "mail/clearGarbage" -> {
            contacts.removeAll { it.owner == me!!.id && it.list == 4 }
            JSONObject()
        }
        "mail/resetMailEventsCnt" -> {
            me!!.mailEvents = 0
            JSONObject()
        }
        "mail/getSettings" -> {
            // The saved choices (all off, everyone may delete, until saved) and the deleting-access choices.
            val saved = me!!.fields.optJSONObject("mail") ?: JSONObject()
            val json = JSONObject().put("dating", 0).put("access", saved.optInt("access"))
            for (name in listOf("antispam", "emailShield", "systemEmails")) json.put(name, saved.optInt(name))
            json.put("accessValues", JSONArray(listOf("everyone", "friends", "nobody").mapIndexed { i, title ->
                JSONObject().put("name", "access").put("title", title).put("value", i) }))
        }
        "mail/saveSettings" -> {
            val settings = JSONObject()
            for ((name, values) in call.form.fields) if (name != "Android" && name != "CK") settings.put(name, values.first())
            me!!.fields.put("mail", settings)
            JSONObject()
        }
        "mail/getTalkSubtitle" -> {
            val contact = ownContact(me!!, call.int("Contact"))
            JSONObject().put("subtitle", if (contact.talk.name == null) users[contact.talker]!!.name
                else contact.talk.members.size.toString() + " members")
        }
        "mail/getContactAttaches" -> {
            val contact = ownContact(me!!, call.int("Contact").takeIf { it != 0 } ?: rowOf(me, talkById(me, call.int("Talk"))).id)
            val attaches = talkOf(contact).flatMap { m -> attached(m.files) }.filter { call.int("T") == 0 || it.getInt("type") == call.int("T") }
                .map { JSONObject().put("id", it.getInt("id")).put("widget", it) }
            page(attaches, call, "attaches").put("count", attaches.size)
        }
        "mail/getInfoByTalkId" -> {
            val talk = talkById(me!!, call.int("Talk"))
            members(talk, me).put("contactId", rowOf(me, talk).id).put("name", talk.name).put("avatar", talk.avatar)
                .put("noAvatar", if (talk.avatar.isEmpty()) 1 else 0).put("notify", if (me.id in talk.muted) 0 else 1)
                .put("isCreator", if (talk.creator == me.id) 1 else 0)
                .put("attachesCnt", mail.filter { it.talk == talk }.sumOf { it.files.size })
        }
        "mail/getTalkMembers" -> {
            val talk = ownContact(me!!, call.int("Contact")).talk
            val members = talk.members.map { users[it]!! }
            page(members.map { member(talk, it, me) }, call, "members").put("membersCnt", members.size)
        }
        "mail/addTalkMembers" -> {
            val talk = ownContact(me!!, call.int("Contact")).talk
            if (talk.name == null) fail(2014)
            val added = call.all("reCeivers").map { named(it) ?: fail(2001) }
            if (added.all { it.id in talk.members }) fail(2017)
            if (talk.members.size + added.size > 50) fail(2016)
            for (user in added) if (talk.members.add(user.id)) rowOf(user, talk)
            // With Info=1 the settings screen takes the talk's members as they are now.
            if (call.int("Info") != 1) JSONObject()
            else members(talk, me)
        }
        "mail/deleteTalkMember" -> {
            val talk = ownContact(me!!, call.int("Contact")).talk
            if (talk.creator != me.id) fail(11)
            val member = named(call.p("Delete")) ?: fail(2015)
            if (!talk.members.remove(member.id)) fail(2015)
            contacts.removeAll { it.talk == talk && it.owner == member.id }
            JSONObject()
        }
        "mail/leaveTalk" -> {
            val contact = ownContact(me!!, call.int("Contact"))
            contact.talk.members.remove(me.id)
            contacts.remove(contact)
            JSONObject().put("left", 1).put("message", "You left the talk ${contact.talk.name ?: ""}")
        }
        "mail/clearTalk" -> {
            val contact = ownContact(me!!, call.int("Contact"))
            contact.clearedBefore = ids.get()
            contact.unread = 0
            JSONObject()
        }
        "mail/talkNameEdit" -> {
            val talk = talkById(me!!, call.int("Talk"))
            if (talk.name == null) fail(2014)
            talk.name = call.p("descr") ?: ""
            JSONObject().put("name", talk.name)
        }
        "mail/talkAvatarEdit" -> {
            val talk = talkById(me!!, call.int("Talk"))
            val id = call.int("Avatar")
            if (id !in files) fail(9002)
            talk.avatar = "https://$host/files/$id"
            JSONObject().put("avatar", talk.avatar)
        }
        "mail/talkAvatarDelete" -> {
            talkById(me!!, call.int("Talk")).avatar = ""
            JSONObject().put("default_avatar", "")
        }
        "mail/talkNotifications" -> {
            val talk = talkById(me!!, call.int("Talk"))
            if (call.int("Enabled") != 0) talk.muted.remove(me.id) else talk.muted.add(me.id)
            JSONObject()
        }
        "user_groups/mailList", "user_groups/accessList" -> {
            val list = users.values.filter { it.id != me!!.id }
                .filter { call.p("sq").isNullOrEmpty() || it.name.contains(call.p("sq")!!, true) }
            page(list.map { userItem(it) }, call, "list")
        }

        // Friends and blacklist
        "friends/list" -> {
            // The friends of the user named (one's own when none is).
            val owner = named(call.p("user")) ?: me!!
            val list = owner.friends.mapNotNull { users[it] }
                .filter { call.p("query").isNullOrEmpty() || it.name.contains(call.p("query")!!, true) }
            // One's own list leads to the offers waiting for an answer (the site's pendings page).
            val top = if (owner.id == me!!.id) pendingsLinks(me) else JSONArray()
            // The site lists friends in the order they became friends; sort_value (the app lists larger values first)
            // carries that order, counted over all of them so that a search leaves each friend's value as it is.
            page(list.map { userItem(it).put("sort_value", owner.friends.size - owner.friends.indexOf(it.id)) }, call, "friends")
                .put("count", list.size).put("pendingsCnt", me.pendings.size)
                .put("topLinks", top)
        }
        "friends/pendings" -> {
            val list = me!!.pendings.mapNotNull { users[it] }
            // Each offer's row carries its friendship widget: accept it (an offer back) or delete it.
            page(list.map { userItem(it).put("along_buttons", JSONArray().put(JSONObject().put("widget_type", "AddFriendModel")
                .put("nid", it.id).put("user_name", it.name).put("in_pendings", 1)
                .put("add_link", JSONObject().put("text", "Accept")).put("delete_link", JSONObject().put("text", "Delete")))) },
                call, "pendings").put("count", list.size)
        }
        "friends/offer" -> {
            val to = named(call.p("user")) ?: fail(3)
            if (to.id in me!!.friends) fail(4004)
            if (me.id in to.pendings) fail(4003)
            if (me.id in to.blacklist) fail(4005)
            val answer = JSONObject().put("name", to.name).put("friend_id", to.id).put("friendId", to.id)
            if (to.id in me.pendings) {
                // An offer to someone who has offered already makes them friends.
                me.pendings.remove(to.id)
                me.friends.add(to.id)
                to.friends.add(me.id)
                answer.put("offer_accepted", 1).put("friendWidget", userItem(to)).put("topLinks", pendingsLinks(me))
            } else {
                to.pendings.add(me.id)
            }
            answer
        }
        "friends/accept" -> {
            val from = named(call.p("user") ?: call.p("Fr")) ?: fail(3)
            if (!me!!.pendings.remove(from.id)) fail(4007)
            me.friends.add(from.id)
            from.friends.add(me.id)
            JSONObject().put("friendId", from.id).put("friendWidget", userItem(from))
        }
        "friends/reject" -> {
            val from = named(call.p("Fr") ?: call.p("user")) ?: fail(3)
            if (!me!!.pendings.remove(from.id)) fail(4007)
            JSONObject().put("friendId", from.id).put("topLinks", pendingsLinks(me))
        }
        "friends/revokeOffer" -> {
            val to = named(call.p("user")) ?: fail(3)
            if (!to.pendings.remove(me!!.id)) fail(4007)
            JSONObject().put("friendId", to.id)
        }
        "friends/delete" -> {
            val friend = named(call.p("user")) ?: fail(3)
            if (!me!!.friends.remove(friend.id)) fail(4006)
            friend.friends.remove(me.id)
            JSONObject().put("friendId", friend.id)
        }
        "blacklist/list" -> {
            val list = me!!.blacklist.entries.mapNotNull { e ->
                users[e.key]?.let { JSONObject().put("nid", it.id).put("time", dateText(e.value * 1000)).put("user", userItem(it)) }
            }
            page(list, call, "list").put("count", list.size)
        }
        "blacklist/add" -> {
            val user = named(call.p("user")) ?: fail(3)
            me!!.blacklist[user.id] = System.currentTimeMillis() / 1000
            JSONObject()
        }
        "blacklist/delete" -> {
            val user = named(call.p("user")) ?: fail(3)
            if (me!!.blacklist.remove(user.id) == null) fail(20)
            JSONObject()
        }

        // Profile and files
        "welsarix/getUser" -> {
            val user = named(call.p("user_name")) ?: fail(3)
            // The profile's photo: the user's own, else the site's default picture (as chat messages get it).
            val photo = JSONObject().put("previewURL", user.avatar.ifEmpty { defaultAvatar }).put("width", 96).put("height", 96)
            JSONObject().put("widget", userItem(user).put("photo_widget", photo).put("fields", user.fields).put("last_time", "")
                .put("complWidget", if (user.id != me!!.id) JSONObject() else JSONObject.NULL) // others may be complained about
                .put("light_widget", JSONObject().put("id", user.id).put("name", user.name)))
        }
        "welsarix/edit" -> {
            for ((name, values) in call.form.fields) if (name !in setOf("Android", "CK", "S")) me!!.fields.put(name, values.first())
            JSONObject().put("notification_message", "The profile is saved")
        }
        "files/getUploadInfo" -> JSONObject().put("url", "https://$host/upload/?type=" + call.int("Type"))

        // Push previews and the journal's records by id
        "mail/getMessagesPreview" -> {
            val found = call.all("MeSsages").mapNotNull { id -> mail.firstOrNull { it.id.toString() == id && me!!.id in it.talk.members } }
            if (found.isEmpty()) fail(2007)
            JSONObject().put("messages_preview", JSONObject().apply {
                for (m in found) put(m.id.toString(), when {
                    m.text.isNotBlank() -> JSONObject().put("text", m.text)
                    m.files.isNotEmpty() -> JSONObject().put("only_attaches", 1)
                    else -> JSONObject().put("empty", 1)
                }.apply { if (m.files.isNotEmpty()) put("attaches_widget", Attachments.attaches(attached(m.files))) })
            }).put("contact", contact(rowOf(me!!, found.first().talk)))
        }
        "journal/getRecordsWidgetsByIds" -> JSONObject().put("widgets", JSONObject().apply {
            for (room in rooms.values) for (m in room.messages) if (m.optInt("dst") == me!!.id && m.getInt("nid").toString() in call.all("RiDs"))
                put(m.getInt("nid").toString(), JSONObject().put("name", m.optString("name")).put("message", m.optString("message"))
                    .put("event_id", m.getInt("nid")).put("header", room.name).put("link", "https://$host/chat/?Rid=${room.id}"))
        })

        // Phone-book sync: each sent entry ({inner_id, type, name, value}) whose phone or e-mail is
        // a site user's comes back as that user's sync contact (nid and friend_id: the user's id).
        "sync/syncContacts" -> {
            me!!.synchronized = true
            val matched = JSONArray()
            for (raw in call.all("coNtacts")) {
                val entry = JSONObject(raw)
                val value = entry.getString("value")
                val user = users.values.firstOrNull { it != me && it.contact.isNotEmpty() && (it.contact.equals(value, true) ||
                    !value.contains("@") && it.contact.filter(Char::isDigit) == value.filter(Char::isDigit)) } ?: continue
                matched.put(syncContact(me, user).put("inner_id", entry.getInt("inner_id")))
            }
            JSONObject().put("contacts", matched)
        }
        "friends/syncOffer" -> {
            val user = users[call.int("Contact")]?.takeIf { it.synchronized } ?: fail(2001)
            syncStatus["${me!!.id}>${user.id}"] = 2
            syncNotes["${me.id}>${user.id}"] = call.p("message") ?: ""
            if (syncStatus["${user.id}>${me.id}"] == 2) {
                me.friends.add(user.id)
                user.friends.add(me.id)
            }
            JSONObject().put("name", user.name).put("friend_id", user.id)
        }
        "friends/changeSyncOfferStatus" -> {
            val user = users[call.int("Contact")] ?: fail(2001)
            syncStatus["${me!!.id}>${user.id}"] = call.int("Status", 1)
            if (call.int("Status", 1) != 2) {
                me.friends.remove(user.id)
                user.friends.remove(me.id)
            }
            JSONObject()
        }
        else -> fail(2)
    }

    // A multipart upload to the url that getUploadInfo gave: keeps the file, answers its id.
    @Synchronized
    fun upload(call: Call): JSONObject {
        val me = (call.sid ?: call.p("sid"))?.let { sessions[it] } ?: return JSONObject().put("code", 1001)
        val data = call.form.files["myFile"] ?: return error(9006)
        val id = ids.incrementAndGet()
        files[id] = data
        users[me]?.files?.add(id)
        val name = call.form.names["myFile"] ?: "file$id"
        attachments[id] = Attachment(id, Attachments.kindOf(call.int("type"), name), name, me)
        return widget(id)!!.put("code", 0)
    }

    // An attachment's widget, computed from what is stored (Attachments.widget); null for an unknown id.
    @Synchronized
    fun widget(id: Int): JSONObject? = attachments[id]?.let { Attachments.widget(it, files[id], host) }

    // The widgets of a message's attachments, as the app names them ("<id>_<type>"); an unknown one fails.
    private fun attached(names: List<String>): List<JSONObject> =
        names.map { widget(it.substringBefore("_").toIntOrNull() ?: fail(9002)) ?: fail(9002) }

    // A stored file's bytes (`/files/<id>/<name>`) or its preview picture (`/previews/<id>.png`) with the
    // type it is served with, null when there is none.
    @Synchronized
    fun download(path: String): Pair<ByteArray, String>? {
        val preview = path.startsWith("previews/")
        val id = path.substringAfter("/").substringBefore("/").substringBefore(".").toIntOrNull() ?: return null
        val a = attachments[id]
        val bytes = (if (preview) a?.let { Attachments.preview(it, files[id]) } else files[id]) ?: return null
        return bytes to (a?.let { Attachments.contentType(it, preview) } ?: "application/octet-stream")
    }

    // A file that [user] has among their files at the site (as an earlier upload left it); its kind by its name.
    @Synchronized
    fun addFile(user: User, name: String, data: ByteArray, type: Int = 0): Attachment {
        val a = Attachment(ids.incrementAndGet(), Attachments.kindOf(type, name), name, user.id)
        files[a.id] = data
        attachments[a.id] = a
        user.files.add(a.id)
        return a
    }

    // A stored file's page as the app reads it (FilePageModel under `widget`), for a signed-in user.
    @Synchronized
    fun filePage(path: String, sid: String?): JSONObject {
        if (sid == null || sessions[sid] == null) return error(1001)
        val a = attachments[path.removePrefix("files/").substringBefore("/").toIntOrNull()] ?: return error(9002)
        val page = widget(a.id)!!.put("title", a.baseName)
            .put("owner", userItem(users[a.owner]!!)).put("ctime", java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(java.util.Date(a.added)))
        // A track's or a video's page plays it: its `player` is the file's attachment widget, as on a message.
        if (a.type == Attachments.MUSIC || a.type == Attachments.VIDEO) page.put("player", widget(a.id))
        return JSONObject().put("code", 0).put("widget", page)
    }

    // A YouTube video added by its link to [user]'s files (the site keeps its id and title, no bytes).
    @Synchronized
    fun addExternalVideo(user: User, videoId: String, title: String): Attachment {
        val a = Attachment(ids.incrementAndGet(), Attachments.EXTERNAL_VIDEO, title, user.id)
        a.videoId = videoId
        attachments[a.id] = a
        user.files.add(a.id)
        return a
    }

    private fun startSession(call: Call, user: User): User {
        val sid = "s" + ids.incrementAndGet() + "x" + (1000..9999).random()
        sessions[sid] = user.id
        call.newSid = sid
        user.lastVisit = System.currentTimeMillis() / 1000
        return user
    }

    // The remark the call's Remark names, which [me] may see (24001 REMARKS_ERR_NOT_FOUND else).
    private fun remarkFor(call: Call, me: User): Remark = remarks[call.int("Remark")]?.takeIf { me.moder || it.user == me } ?: fail(24001)

    private fun named(value: String?): User? = value?.let { v -> v.toIntOrNull()?.let { users[it] } ?: user(v) }

    // The row of the talk of two between owner and talker, made with the talk when there is none.
    private fun contactOf(owner: User, talker: User): Contact {
        val talk = talks.firstOrNull { it.name == null && it.members == setOf(owner.id, talker.id) }
            ?: Talk(ids.incrementAndGet(), null, owner.id).also {
                it.members.add(owner.id)
                it.members.add(talker.id)
                talks.add(it)
            }
        return rowOf(owner, talk)
    }

    private fun rowOf(owner: User, talk: Talk): Contact =
        contacts.firstOrNull { it.owner == owner.id && it.talk == talk }
            ?: Contact(ids.incrementAndGet(), owner.id, talk).also { contacts.add(it) }

    private fun talkById(me: User, id: Int): Talk = talks.firstOrNull { it.id == id && me.id in it.members } ?: fail(2014)

    private fun ownContact(me: User, id: Int): Contact = contacts.firstOrNull { it.id == id && it.owner == me.id } ?: fail(2001)

    private fun selected(me: User, call: Call): List<Contact> {
        val wanted = call.all("CoNtacts").toSet()
        return contacts.filter { it.owner == me.id && it.id.toString() in wanted }
    }

    private fun talkOf(contact: Contact): List<Message> = mail.filter { it.talk == contact.talk && it.id > contact.clearedBefore }

    // A page of items: O (offset) and L (limit), or P (page number, 30 a page).
    private fun page(items: List<JSONObject>, call: Call, name: String): JSONObject {
        val limit = call.int("L", 30)
        val offset = if (call.p("P") != null) (call.int("P", 1) - 1) * limit else call.int("O")
        val shown = items.drop(offset).take(limit)
        val last = (items.size + limit - 1) / limit
        return JSONObject().put(name, JSONArray(shown)).put("offset", offset + shown.size)
            .put("pagination", JSONObject().put("current_page", offset / limit + 1).put("last_page", maxOf(last, 1)))
    }

    // A matched phone-book contact as [me] sees it: the user, my status to them and theirs to me.
    private fun syncContact(me: User, user: User) = JSONObject().put("nid", user.id).put("friend_id", user.id)
        .put("name", user.name).put("my_status", syncStatus["${me.id}>${user.id}"] ?: 1)
        .put("friend_status", syncStatus["${user.id}>${me.id}"] ?: 1).put("friend_message", syncNotes["${user.id}>${me.id}"] ?: "")

    private fun attributes(user: User) = JSONObject().put("nid", user.id).put("CK", user.ck).put("name", user.name)
        .put("channel_id", user.channel).put("avatar", user.avatar).put("male", 1).put("karma", 0)
        .put("isAutoreg", if (user.autoreg) 1 else 0).put("synchronized", if (user.synchronized) 1 else 0).put("reklama_off", 0)
        .put("confirm_phone", if (user.confirmPhone) 1 else 0)

    // The number to call: as dialled (tel: link), as shown, and the minutes the call is awaited.
    private fun callDetails() = JSONObject().put("phone_tel", "+" + callNumber.filter { it.isDigit() })
        .put("phone", callNumber).put("ttl_conan", callMinutes.toString())

    // The header's counters and colours (a user's own colours from welsarix fields, else the site's).
    private fun counters(me: User?) = JSONObject()
        .put("color", me?.fields?.optString("color", "#336699") ?: "#336699")
        .put("focus_color", me?.fields?.optString("focus_color", "#224466") ?: "#224466")
        .put("avatarUrl", me?.avatar ?: "")
        .put("1", 0)
        .put("2", if (me == null) 0 else contacts.count { it.owner == me.id && it.unread > 0 })
        .put("3", me?.mailEvents ?: 0)
        .put("new", if (me == null) 0 else contacts.count { it.owner == me.id && it.unread > 0 })

    // A room message as [me] sees it in the room (no room name; the menu's links on the others' messages,
    // whether its author is on [me]'s blacklist, and the link that hides or reveals its attachments).
    private fun inRoom(message: JSONObject, me: User?): JSONObject {
        val seen = seenBy(message, me)
        seen.remove("roomName")
        seen.put("in_my_blacklist", if (me?.blacklist?.containsKey(seen.optInt("user_id")) == true) 1 else 0)
        if (seen.has("attaches")) seen.put("hide_attaches_link", "https://$host/chat/hideAttaches/?Msg_id=" + seen.optInt("nid"))
            .put("reveal_attaches_link", "https://$host/chat/revealAttaches/?Msg_id=" + seen.optInt("nid"))
        if (seen.optInt("user_id") != me?.id) seen.put("callModerLink", "https://$host/chat/?Call_moder=" + seen.optInt("nid"))
            .put("add_to_bl_url", "https://$host/blacklist/?user=" + seen.optInt("user_id"))
            .put("private_answer_url", "https://$host/chat/answer/?Msg_id=" + seen.optInt("nid"))
        return seen
    }

    // A copy of a room message with its dst_type as [me] reads it: 1 on [me]'s own message, 2 on one
    // addressed to [me], 0 on the others'.
    private fun seenBy(message: JSONObject, me: User?) = JSONObject(message.toString()).put("dst_type", when (me?.id) {
        message.optInt("user_id") -> 1
        message.optInt("dst") -> 2
        else -> 0
    })

    private fun room(room: Room, me: User?) = JSONObject().put("id", room.id).put("name", room.name)
        .put("users_count", room.present.size).put("usersCountCoNaN", room.present.size.toString()).put("enabled", if (me?.id in room.disabledFor) 0 else 1).put("region", 0)
        .put("zags", if (room.zags) 1 else 0).put("viktorina", if (room.viktorina) 1 else 0)
        .put("lawless", if (room.lawless) 1 else 0).put("create", 0).put("countRuleReads", 0)

    // A choice of the site's forms: a label and its items, the first one chosen.
    private fun choices(name: String, label: String, items: List<Pair<Int, String>>) = JSONObject().put("name", name)
        .put("label", JSONObject().put("text", label)).put("current_value", items[0].first.toString())
        .put("items", JSONArray(items.map { JSONObject().put("name", name).put("value", it.first.toString()).put("title", it.second).put("label", it.second) }))

    // A date as the site writes it for the app to show.
    private fun dateText(millis: Long) = java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(java.util.Date(millis))

    // One's own friends list's top link to the offers waiting for an answer, while there are any.
    private fun pendingsLinks(me: User) = JSONArray(if (me.pendings.isEmpty()) listOf() else listOf(JSONObject()
        .put("url", "https://$host/friends/pendings/").put("label", JSONObject().put("text", "Friend requests (${me.pendings.size})"))))

    private fun userItem(user: User) = JSONObject().put("id", user.id).put("nid", user.id).put("name", user.name)
        .put("mysiteURL", "https://$host/mysite/${user.name}/")
        .put("avatar", JSONObject().put("previewURL", user.avatar).put("width", 40).put("height", 40)).put("is_online", 1)
        .put("online_status", JSONObject().put("is_online", 1))

    // The talk's members as [me] sees them, and the line that names them all.
    private fun members(talk: Talk, me: User) = JSONObject()
        .put("members", JSONArray(talk.members.map { member(talk, users[it]!!, me) }))
        .put("allMembersText", talk.members.joinToString(", ") { users[it]!!.name })

    // A talk's member as [me] sees it: the last visit, and the removal (by the member's id) the creator may make.
    private fun member(talk: Talk, user: User, me: User) = userItem(user).put("gender", if (user.male) 1 else 0)
        .put("lastVisit", if (user.lastVisit > 0) dateText(user.lastVisit * 1000) else "")
        .put("can_delete", if (talk.creator == me.id && user.id != me.id) user.id else 0)

    private fun contact(contact: Contact): JSONObject {
        val owner = users[contact.owner]!!
        val messages = talkOf(contact)
        val json = JSONObject().put("nid", contact.id).put("new_cnt", contact.unread).put("list", contact.list)
            .put("mtime", contact.mtime).put("system", 0).put("external", 0)
            .put("in_cnt", messages.count { it.from != owner.id }).put("out_cnt", messages.count { it.from == owner.id })
        if (contact.talk.name == null) {
            val talker = users[contact.talker]
            json.put("user_id", talker?.id ?: 0).put("name", talker?.name ?: "").put("talk_id", 0)
            // The talker's online state, from which the app builds the row's author (its name).
            if (talker != null) json.put("online_status", JSONObject().put("is_online", 1))
        } else {
            json.put("talk_id", contact.talk.id).put("talk_name", contact.talk.name).put("name", contact.talk.name)
        }
        messages.lastOrNull()?.let { json.put("last_message_widget", message(it, owner)) }
        return json
    }

    private fun message(m: Message, viewer: User) = JSONObject().put("nid", m.id).put("text", m.text).put("full_text", m.text)
        .put("date", m.date).put("received", if (m.from != viewer.id) 1 else 0)
        .put("not_read", if (viewer.id !in m.readBy) 1 else 0)
        .put("contact_id", contacts.firstOrNull { it.owner == viewer.id && it.talk == m.talk }?.id ?: 0)
        .put("talker", m.from).put("from_name", users[m.from]!!.name)
        .put("only_attaches", if (m.text.isBlank() && m.files.isNotEmpty()) 1 else 0)
        .put("attaches_widget", Attachments.attaches(attached(m.files)))

    companion object {
        // What the links of getCommonLinksInfo hold in place of a user's name, a contact and the session key.
        const val NAME_STUB = "{name}"
        const val CONTACT_STUB = "{contact}"
        const val CK_STUB = "{ck}"

        // The profile's editable fields per section (name, label).
        val PROFILE_FIELDS = mapOf(1 to listOf("real_name" to "Name", "about" to "About me"))

        // Calls answered without a session.
        val OPEN = setOf("session/login", "session/check", "reg/can", "reg/register", "reg/confirm", "reg/restore_request",
            "reg/restore_confirm", "common/getCommonLinksInfo", "common/getRegText",
            "common/getOAuthLinks", "common/onAppOpen", "common/androidNotificationShow", "common/onAction",
            "services/getUserHeadsConfig", "ama1k3r/getYandexIdForApp")

        // Calls whose form carries the session key, checked against the session's user.
        val WITH_CK = setOf("session/logout", "chat/sendMessage", "chat/disableInApp", "mail/sendMessage",
            "mail/markContactsAsRead", "mail/spamContacts", "mail/archiveContacts", "mail/swapContacts",
            "mail/eraseContacts", "mail/clearGarbage", "friends/offer", "friends/delete", "friends/revokeOffer",
            "blacklist/add", "blacklist/delete", "welsarix/edit", "mail/getInfoByTalkId", "mail/deleteTalkMember",
            "mail/leaveTalk", "mail/clearTalk", "mail/talkNameEdit", "mail/talkAvatarEdit", "mail/talkAvatarDelete",
            "mail/talkNotifications", "chat/invite", "chat/zagsReg", "chat/banUser", "chat/hideAttaches",
            "chat/revealAttaches", "chat/callModer", "blacklist/objectMessage", "voting/like", "acl/setACL",
            "services/adultConfirm", "user/setShortMode", "files/copy2me", "files/delete", "welsarix/photoEdit",
            "welsarix/photoDelete",
            "remarks/changeTime", "remarks/delete")
    }
}
