/*
 * Gathers the numeric error codes of the API and groups them by area in nested objects, so code
 * reads a name such as API_CODE.MAIL.ERR_DUP_MESSAGE instead of a bare number. COMMON runs from 0
 * to 32. Every other group keeps to its own block of thousands, so a code's group is its value
 * divided by 1000: for example, 2010 / 1000 = 2, the MAIL block. AUTH_ERROR sits outside API_CODE
 * and reuses small numbers that COMMON also uses.
 */
package com.alladex.app.cyrinex.classes.api

import androidx.annotation.Keep

@Keep
class ApiConst {

    /**
     * Holds only nested objects, so its constants are reached through the type name with no
     * instance.
     */
    @Keep
    class API_CODE {

        @Keep
        object COMMON {
            /**
             * The only code in API_CODE not named as an error.
             */
            @Keep
            const val SUCCESS = 0

            /**
             * These are const vals, so their values are copied into the code that uses them rather
             * than read from this object.
             */
            const val ERR_NEED_CAPTCHA = 1
            const val ERR_UNKNOWN_METHOD = 2
            const val ERR_USER_NOT_FOUND = 3
            const val ERR_WRONG_CAPTCHA_CODE = 4
            const val ERR_EMPTY_MESSAGE = 5
            const val ERR_UNKNOWN_ERROR = 6
            const val ERR_OFTEN_OPERATION = 7
            const val ERR_WRONG_CK = 8
            const val ERR_SMS_NOT_SEND = 9
            const val ERR_UNKNOWN_ERROR_PLEASE_RETRY = 10
            const val ERR_FORBIDDEN = 11
            const val ERR_BAD_REQUEST = 12
            const val ERR_NEED_CONFIRM_ACTION = 13
            const val ERR_USER_IN_YOUR_BLACKLIST = 14
            const val ERR_YOU_IN_USER_BLACKLIST = 15
            const val ERR_MESSAGE_TOO_LONG = 16
            const val ERR_MESSAGE_WITH_UNPAID_STICKERS = 17
            const val ERR_GCM = 18
            const val ERR_USER_ACT_PHONE_NOT_FOUND = 19
            const val ERR_OBJECT_NOT_FOUND = 20
            const val ERR_USER_IS_OWNER = 21
            const val ERR_COMM_NOT_FOUND = 22
            const val ERR_WRONG_EMAIL = 23
            const val ERR_WRONG_PHONE = 24
            const val ERR_USER_IS_BLOCKED = 25
            const val ERR_USER_IS_FROZEN = 26
            /**
             * Jumps from 26 to 32. Values 27 to 31 have no name here, so no check against these
             * constants matches them.
             */
            const val ERR_NOT_ENOUGH_KARMA = 32
        }

        @Keep
        object AUTH {
            const val ERR_AUTH_REQUIRED = 1001
            const val ERR_EMPTY_LOGIN_OR_PASSWORD = 1002
            const val ERR_WRONG_LOGIN_OR_PASSWORD = 1003
            const val ERR_SESSION_NOT_FOUND = 1004
            const val ERR_USER_MODEL_NOT_CONSTRUCTED = 1005
            const val ERR_AUTH_ERROR = 1006
            const val ERR_ALREADY_LOGGED_IN = 1007
            const val ERR_ACTIVATION_REQUIRED = 1008
            const val ERR_ACCOUNT_UNFREEZE = 1009
        }

        @Keep
        object CHAT {
            /**
             * Listed out of numeric order: 5003 comes before 5002, so go by the values, not their
             * order.
             */
            const val ERR_ATTACH_SEND_DENIED = 5001
            const val ERR_CONTACT_DENIED = 5003
            const val ERR_ROOM_NOT_FOUND = 5002
            const val ERR_BANNED = 5004
            const val ERR_NEWBIE = 5005
            /**
             * Same name as COMMON.ERR_FORBIDDEN but a different value, 5006 against 11, so the
             * name must be qualified by its group.
             */
            const val ERR_FORBIDDEN = 5006
            const val ERR_SHUTUP = 5007
        }

        /**
         * COMMENTS and REMARKS both define ERR_NOT_FOUND, as 19002 and 24001.
         */
        @Keep
        object COMMENTS {
            const val ERR_INVALID = 19001
            const val ERR_NOT_FOUND = 19002
            const val ERR_EDIT_TIME = 19003
        }

        @Keep
        object COMPLAINTS {
            const val ERR_WRONG_TYPE = 14001
            const val ERR_WRONG_REASON = 14002
        }

        /**
         * Skips 9007, 9009 to 9012 and 9016 to 9018.
         */
        @Keep
        object FILES {
            const val ERR_DIR_ACCESS_DENIED = 9001
            const val ERR_FILE_NOT_FOUND = 9002
            const val ERR_RESOLUTION_NOT_AVAILABLE = 9003
            const val ERR_WRONG_SIZE = 9004
            const val ERR_BAD_VIDEO_CONVERTER_KEY = 9005
            const val ERR_UPLOAD_ERROR = 9006
            /**
             * Shares its name with COMPLAINTS.ERR_WRONG_TYPE, which is 14001.
             */
            const val ERR_WRONG_TYPE = 9008
            const val ERR_CANT_LOAD_PIC = 9013
            const val ERR_CANT_LOAD_LINK = 9014
            const val ERR_COLLECTION_NOT_FOUND = 9015
            const val ERR_SEARCH_OUTDATED = 9019
        }

        @Keep
        object FORUM {
            const val ERR_COMMENT_NOT_FOUND = 6001
            const val ERR_TOPIC_NOT_FOUND = 6002
            const val ERR_FORUM_NOT_FOUND = 6003
            const val ERR_FORUM_IN_GARBAGE = 6004
            const val ERR_NEED_RULE_READ = 6005
        }

        @Keep
        object FRIENDS {
            const val ERR_HIS_LIMIT_EXCEEDED = 4001
            const val ERR_YOUR_LIMIT_EXCEEDED = 4002
            const val ERR_OFFER_EXISTS = 4003
            const val ERR_ALREADY_FRIENDS = 4004
            const val ERR_OFFER_BLOCKED = 4005
            const val ERR_FRIEND_NOT_FOUND = 4006
            const val ERR_PENDING_NOT_FOUND = 4007
            /**
             * Jumps from 4007 to 4012.
             */
            const val ERR_SYNC_DECLINED = 4012
            const val ERR_SYNC_NOT_EXIST = 4013
        }

        @Keep
        object JOURNAL {
            const val ERR_RECORD_NOT_FOUND = 20001
        }

        /**
         * The largest group, running from 2001 through 2018 with no gaps.
         */
        @Keep
        object MAIL {
            const val ERR_CONTACT_NOT_FOUND = 2001
            const val ERR_MESSAGE_ERROR = 2002
            const val ERR_SPAM_CONTROL = 2003
            const val ERR_ADMIN_SEND_DENIED = 2004
            const val ERR_GARBAGE_IS_CLEARING = 2005
            const val ERR_CONTACT_IS_SWAPPING = 2006
            const val ERR_MESSAGE_NOT_FOUND = 2007
            const val ERR_WRONG_EMAIL_FORMAT = 2008
            const val ERR_MESSAGE_SEND_DENIED = 2009
            const val ERR_DUP_MESSAGE = 2010
            const val ERR_WRONG_PHONE_FORMAT = 2011
            const val ERR_TOO_LARGE_ATTACHES_WEIGHT = 2012
            const val ERR_SPAMING_INNER_CONTACT = 2013
            const val ERR_TALK_NOT_FOUND = 2014
            const val ERR_TALK_MEMBER_NOT_FOUND = 2015
            const val ERR_TALK_MAX_MEMBERS = 2016
            const val ERR_MEMBERS_ALREADY_IN = 2017
            const val ERR_YOU_ALREADY_IN_TALK = 2018
        }

        @Keep
        object REG {
            const val ERR_WRONG_CONTACT = 3001
            const val ERR_CONTACT_ALREADY_USED = 3002
            const val ERR_CONTACT_ALREADY_REGISTERED = 3003
            const val ERR_IP_LIMIT_EXCEEDED = 3004
            const val ERR_DOMAIN_LIMIT_EXCEEDED = 3005
            const val ERR_ACTIVATION_NOT_FOUND = 3006
            const val ERR_RESTORE_TYPE_REQUIRED = 3007
            const val ERR_WRONG_CODE = 3008
        }

        @Keep
        object REMARKS {
            const val ERR_NOT_FOUND = 24001
        }

        @Keep
        object VOTING {
            const val ERR_VOTE_NOT_FOUND = 8001
            const val ERR_CANT_DISLIKE = 8002
        }

    }

    /**
     * Separate from API_CODE. Here 3, 7 and 8 mean something other than COMMON's 3, 7 and 8
     * (ERR_USER_NOT_FOUND, ERR_OFTEN_OPERATION, ERR_WRONG_CK), so a value can only be read
     * correctly once its source is known.
     */
    @Keep
    object AUTH_ERROR {
        const val TOO_FAST = 3
        const val LAST_PHONE_DIGITS_REQUIRED = 7
        const val CAPTCHA_REQUIRED = 8
    }

}
