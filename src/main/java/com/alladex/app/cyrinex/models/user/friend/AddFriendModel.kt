/*
 * Holds one friend-add entry: scalar fields and three optional links, each tagged with its JSON
 * key through JsonField. The entry travels through PackStream in a fixed binary order that pack
 * writes and unpack reads back, so the two must change together. setAttributes runs the base JSON
 * mapping and then re-reads four flags as integers. display turns the entry into a FriendView,
 * handing on a container and layout params that specialChoiceContainer must have stored
 * beforehand; init puts the data fields back to their declared defaults.
 */
package com.alladex.app.cyrinex.models.user.friend

import android.content.Context
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup

import app.attach.PackStream

import creator.ModelCreator

import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

import views.FriendView

import java.lang.ref.WeakReference

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

public class AddFriendModel : BaseModel() {
    
    @field:JsonField(json = "mode")
    public var mode: Int = 4
    
    @field:JsonField(json = "user_name")
    public var friendName: String = ""
    
    @field:JsonField(json = "contact")
    public var contact: String = ""
    
    @field:JsonField(json = "is_sync_contact")
    public var isSyncContact: Boolean = false
    
    @field:JsonField(json = "already_friends")
    public var alreadyFriends: Boolean = false
    
    @field:JsonField(json = "pending_exists")
    public var pendingExists: Boolean = false
    
    @field:JsonField(json = "in_pendings")
    public var inPendings: Boolean = false
    
    @field:JsonField(json = "error")
    public var error: String = ""
    
    @field:JsonField(json = "add_link")
    public var addLink: LinkModel? = null
    
    @field:JsonField(json = "delete_link")
    public var deleteLink: LinkModel? = null
    
    @field:JsonField(json = "revoke_link")
    public var revokeLink: LinkModel? = null
    
    /**
     * Held weakly so this model does not keep the view group alive; it starts empty, so display
     * hands nothing on until specialChoiceContainer is called.
     */
    private var specialChoiceContainer: WeakReference<ViewGroup?> = WeakReference<ViewGroup?>(null)
    
    private var specialChoiceParams: ViewGroup.LayoutParams? = null
    
    override fun display(context: Context): View {
        val friendView = FriendView(context)
        // Reads the reference once into a local, so the null check and the hand-off see the same
        // object even if the reference is cleared in between; the view gets the pair only when
        // both the container and the params are present.
        val specialChoiceContainer = specialChoiceContainer.get()
        val specialChoiceParams = specialChoiceParams
        
        if (specialChoiceParams != null && specialChoiceContainer != null) {
            friendView.specialChoiceContainer = WeakReference<ViewGroup?>(specialChoiceContainer)
            friendView.specialChoiceParams = specialChoiceParams
        }
        // The pair is set before setModel so it is already on the view when the model arrives.
        friendView.setModel(this)
        return friendView
    }
    
    /**
     * Resets only the data fields; the stored container and params stay as they were.
     */
    override fun init() {
        super.init()
        
        mode = 4
        friendName = ""
        contact = ""
        isSyncContact = false
        alreadyFriends = false
        pendingExists = false
        inPendings = false
        error = ""
        addLink = null
        deleteLink = null
        revokeLink = null
    }
    
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
    
    /**
     * Writes the base part first, then the fields in the exact order unpack reads them. Example:
     * with only deleteLink set, the tail is false, true, the packed link, false.
     */
    public override fun pack(stream: PackStream, constructor: Int): AddFriendModel {
        super.pack(stream, constructor)
        
        stream.writeInt32(mode)
        stream.writeString(friendName)
        stream.writeString(contact)
        stream.writeBool(isSyncContact)
        stream.writeBool(alreadyFriends)
        stream.writeBool(pendingExists)
        stream.writeBool(inPendings)
        stream.writeString(error)
        
        // Each optional link is preceded by a presence flag
        if (addLink == null) {
            stream.writeBool(false)
        } else {
            stream.writeBool(true)
            addLink!!.pack(stream)
        }
        
        if (deleteLink == null) {
            stream.writeBool(false)
        } else {
            stream.writeBool(true)
            deleteLink!!.pack(stream)
        }
        
        if (revokeLink == null) {
            stream.writeBool(false)
        } else {
            stream.writeBool(true)
            revokeLink!!.pack(stream)
        }
        return this
    }
    
    /**
     * Reads the base part, then mirrors pack field for field, giving every read the same exception
     * flag. Each nested link goes into a new LinkModel unpacked with readConstructor set to true,
     * whatever was passed here.
     */
    public override fun unpack(
        stream: PackStream,
        readConstructor: Boolean,
        exception: Boolean,
    ): AddFriendModel {
        super.unpack(stream, readConstructor, exception)
        mode = stream.readInt32(exception)
        friendName = stream.readString(exception)
        contact = stream.readString(exception)
        isSyncContact = stream.readBool(exception)
        alreadyFriends = stream.readBool(exception)
        pendingExists = stream.readBool(exception)
        inPendings = stream.readBool(exception)
        error = stream.readString(exception)
        
        // When a flag is false the matching field is not assigned and keeps its current value.
        if (stream.readBool(exception)) {
            addLink = LinkModel().unpack(stream, true, exception)
        }
        if (stream.readBool(exception)) {
            deleteLink = LinkModel().unpack(stream, true, exception)
        }
        if (stream.readBool(exception)) {
            revokeLink = LinkModel().unpack(stream, true, exception)
        }
        
        return this
    }
    
    /**
     * After the base mapping, each of the four flags is set to true when its key holds a positive
     * integer, for example already_friends: 2; a zero or missing key leaves the field as it was.
     */
    override fun setAttributes(json: JSONObject): AddFriendModel {
        super.setAttributes(json)
        
        try {
            if (json.has("is_sync_contact") && json.optInt("is_sync_contact", 0)
                    .toInt() > 0
            ) {
                isSyncContact = true
            }
            
            if (json.has("already_friends") && json.optInt("already_friends", 0)
                    .toInt() > 0
            ) {
                alreadyFriends = true
            }
            
            if (json.has("pending_exists") && json.optInt("pending_exists", 0)
                    .toInt() > 0
            ) {
                pendingExists = true
            }
            
            if (json.has("in_pendings") && json.optInt("in_pendings", 0)
                    .toInt() > 0
            ) {
                inPendings = true
            }
        } catch (e: JSONException) {
            Logger2.log("ADD FRIEND MODEL ", e, "ERROR")
        }
        
        return this
    }
    
    /**
     * Stores a container and its layout params for the next display call; the view group is held
     * only weakly.
     */
    fun specialChoiceContainer(viewGroup: ViewGroup, params: ViewGroup.LayoutParams) {
        this.specialChoiceContainer = WeakReference(viewGroup)
        this.specialChoiceParams = params
    }
    
    companion object {
        // The creator picks the model type by its index
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
