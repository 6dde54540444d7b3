/*
 * Gson reads and writes these classes by reflection through ConnectionsManager's adapter. Each
 * public instance field becomes one JSON member under its exact Java name. Static fields such as
 * constructor are skipped, null references are left out on write, and primitives are always
 * written. Instances are built through their no-argument constructors, so list fields start as
 * empty ArrayLists: an answer that leaves a list out still gives an empty list, a missing int
 * reads as 0, and a missing string reads as null. Renaming a class or a field changes what the
 * server sees.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * The request and answer types of the server API, one nested class each. On the wire each one is
 * a JSON object whose "_" member is the simple class name (see ConnectionsManager), so these
 * classes hold public fields only. Each request class names its answer in a comment.
 */
public class TLRPC {

    // ---- errors and plain answers ----

    public static class TL_error extends TLObject {
        /**
         * ConnectionsManager builds a TL_error with code -1 and text "" when sending or parsing
         * fails. Otherwise both values come from a server answer named TL_error, and a missing
         * text stays null.
         */
        public int code;
        public String text;
    }

    /**
     * Sent as just {"_":"TL_boolTrue"}, because Gson skips the static constructor field.
     */
    public static class TL_boolTrue extends TLObject {
        /** Value that a TL_mtp2jsonResponse carries in body_constructor for a true answer. */
        public static final int constructor = 1;
    }

    /** A JSON document held as a string. */
    public static class TL_dataJSON extends TLObject {
        /**
         * The document travels as a string member, so its reader has to parse it a second time.
         * For example, {"_":"TL_dataJSON","data":"{\"a\":1}"} gives data the text {"a":1}.
         */
        public String data;
    }

    /** A list answer; the elements are TLRPC objects (for TL_users_getUsers: users). */
    public static class Vector extends TLObject {
        /**
         * Elements are read with the declared type TLObject, so each element's own "_" decides its
         * class. An element without a known "_" becomes a bare TLObject with no fields.
         */
        public ArrayList<TLObject> objects = new ArrayList<>();
    }

    /** Answer code of the hilamg account requests; 0 means success. */
    public static class Tl_hilamg_Resp extends TLObject {
        /**
         * An answer with no code member reads as 0, the same as success.
         */
        public int code;
    }

    /** Same answer under the name the other callers cast to; the server sends this one. */
    public static class TL_hilamg_resp extends Tl_hilamg_Resp {
    }

    public static class ReturnUnifyResponse extends TLObject {
        /**
         * An int, not a boolean, on the wire; a missing member reads as 0.
         */
        public int is_success;
    }

    // ---- users, chats, dialogs ----

    public static class User extends TLObject {
        /**
         * UserConfig.getClientUserId returns this id for the signed-in user. UserConfig saves the
         * whole object as JSON, so a field added to this class is stored too.
         */
        public int id;
        public long access_hash;
        /**
         * UserObject.getUserName joins first_name and last_name with a space and trims the result,
         * then falls back to nick_name and then username. First "Ann" with last null gives "Ann".
         * Both names null, with nick_name "" and username "ann1", gives "ann1".
         */
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public String email;
        public String nick_name;
        public String about;
        public String verify_info;
        public UserProfilePhoto photo;
        /**
         * Read by UserObject.isContact; a missing member reads as false.
         */
        public boolean contact;
        public boolean deleted;
        public boolean self;
        public boolean verified;
        /** Contact request state: 0 pending, 1 agreed, 2 refused, 3 invalid. */
        public int state;
        /** 1 when the request was sent by this account. */
        public int is_self_add;
        /** Displayed digital id (a chosen "nice number"), null when none. */
        public String digital_id;
        /** VIP valid until this time in seconds; 0 or past when not VIP. */
        public int vip_until;

        /**
         * Getters are methods, so Gson neither writes nor reads them; only the fields travel.
         */
        public String getEmail() {
            return email;
        }

        public String getNickName() {
            return nick_name;
        }
    }

    public static class UserProfilePhoto extends TLObject {
        /**
         * A long, unlike the int ids of users and chats.
         */
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class TL_userProfilePhoto extends UserProfilePhoto {
    }

    public static class TL_userFull extends TLObject {
        public String about;
    }

    public static class UserTag extends TLObject {
        public long tag_id;
        public String tag_name;
    }

    public static class UserTagUsers extends TLObject {
        public long tag_id;
        public ArrayList<Long> add_user_ids = new ArrayList<>();
    }

    public static class Chat extends TLObject {
        /**
         * A group chat's dialog carries minus this id (see TL_messages_dialogs.chats), so the
         * dialog with id -5 belongs to the Chat with id 5.
         */
        public int id;
        public String title;
        public String username;
        public boolean left;
        public ChatPhoto photo;
        public int participants_count;
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class EncryptedChat extends TLObject {
        public int id;
    }

    public static class Dialog extends TLObject {
        /**
         * A long, below zero for group chats; TL_dialog adds the rest of the dialog's state.
         */
        public long id;
    }

    public static class TL_dialog extends Dialog {
        public int unread_count;
        public boolean pinned;
        public TL_peerNotifySettings notify_settings;
        /** Session key of the dialog. */
        public String keys;
        public int top_message;

        public String getKeys() {
            return keys;
        }
    }

    public static class TL_peerNotifySettings extends TLObject {
        public int mute_until;
    }

    public static class Peer extends TLObject {
        /**
         * All three ints are written even when 0, because Gson leaves out only null references.
         * The "_" name, TL_peerUser or TL_peerChat, is the only thing that differs between the two
         * kinds on the wire.
         */
        public int user_id;
        public int chat_id;
        public int channel_id;
    }

    public static class TL_peerUser extends Peer {
    }

    public static class TL_peerChat extends Peer {
    }

    public static class InputPeer extends TLObject {
        /**
         * SendMessagesHelper puts the InputPeer from MessagesController.getInputPeer into
         * TL_messages_sendMessage.peer. Its subclass travels as "_" together with these four
         * members.
         */
        public int user_id;
        public int chat_id;
        public int channel_id;
        public long access_hash;
    }

    public static class TL_inputPeerUser extends InputPeer {
    }

    public static class TL_inputPeerChat extends InputPeer {
    }

    public static class InputUser extends TLObject {
        /**
         * Used in lists such as TL_users_getUsers.id and TL_contacts_deleteContacts.id, where each
         * element carries its own "_". TL_inputUser and TL_inputUserSelf can therefore sit in the
         * same list.
         */
        public int user_id;
        public long access_hash;
    }

    public static class TL_inputUser extends InputUser {
    }

    public static class TL_inputUserSelf extends InputUser {
    }

    // ---- messages ----

    public static class Message extends TLObject {
        public int id;
        public int date;
        public String message;
        /**
         * Declared as Peer, so the "_" inside to_id decides between TL_peerUser and TL_peerChat.
         */
        public Peer to_id;
        public MessageMedia media;
        public MessageAction action;
        /**
         * Each element is written with its own "_". For a 30-second time, the self-destruct entity
         * that SendMessagesHelper adds is sent as
         * {"during":30,"_":"TL_messageEntitySelfDestruct"}.
         */
        public ArrayList<MessageEntity> entities = new ArrayList<>();
        public int from_id;
        /** Sent by the user who reads it. */
        public boolean out;
        /** Local: elapsedRealtime in ms at which a self-destruct message is destroyed. */
        public long destroyDuring;
    }

    public static class TL_message extends Message {
    }

    /**
     * Has no fields. An entity whose "_" names no TLRPC class is read as this base, and its
     * members are dropped.
     */
    public static class MessageEntity extends TLObject {
    }

    /**
     * SendMessagesHelper.sendMessage adds one only when TgConstantUtils.getDestroyTimeDuring gives
     * a value above 0 for the peer.
     */
    public static class TL_messageEntitySelfDestruct extends MessageEntity {
        /** Seconds after reading. */
        public int during;
    }

    public static class MessageMedia extends TLObject {
        /**
         * Declared on the base, so TL_messageMediaPhoto and TL_messageMediaVenue both carry a
         * photo member; the "_" of media shows which one arrived.
         */
        public Photo photo;
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
    }

    public static class TL_messageMediaVenue extends MessageMedia {
        public GeoPoint geo;
        public String title;
        public String address;
    }

    public static class GeoPoint extends TLObject {
        public double lat;
        /**
         * The member is named "_long" on the wire, since long is a Java keyword and cannot name a
         * field.
         */
        public double _long;
    }

    public static class MessageAction extends TLObject {
        /**
         * Declared as TLObject, so any TLRPC class can arrive here, chosen by its "_", for example
         * TL_decryptedMessageActionSetMessageTTL.
         */
        public TLObject encryptedAction;
    }

    public static class TL_messageEncryptedAction extends MessageAction {
    }

    public static class TL_decryptedMessageActionSetMessageTTL extends TLObject {
    }

    /** answer: not read */
    public static class TL_messages_readSelfDestructHistory extends TLObject {
        public InputPeer peer;
        /**
         * Integer elements are plain JSON numbers with no "_"; only TLObject elements get the
         * class member.
         */
        public ArrayList<Integer> ids = new ArrayList<>();
    }

    /** answer: TL_messages_dialogs */
    public static class TL_messages_getDialogs extends TLObject {
        public int limit;
    }

    public static class TL_messages_dialogs extends TLObject {
        /**
         * Elements are read as TL_dialog, the only Dialog subclass here, so unread_count, pinned
         * and the other fields come through even when "_" is missing.
         */
        public ArrayList<TL_dialog> dialogs = new ArrayList<>();
        /** The last message of each dialog. */
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        /** The group chats of the dialogs whose id is below zero (minus the chat id). */
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** answer: TL_messages_messages, newest first */
    public static class TL_messages_getHistory extends TLObject {
        public InputPeer peer;
        public int offset_id;
        public int limit;
    }

    public static class TL_messages_messages extends TLObject {
        /**
         * Kept in the order the server sends them; for TL_messages_getHistory that order is newest
         * first.
         */
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    /** answer: TL_message, the stored message */
    public static class TL_messages_sendMessage extends TLObject {
        /**
         * Filled by SendMessagesHelper.sendMessage. In outline it sends
         * {"peer":{...,"_":...},"message":"hi","random_id":...,"entities":[],"_":"TL_messages_sendMessage"},
         * with entities empty unless a self-destruct time applies.
         */
        public InputPeer peer;
        public String message;
        /**
         * A new value from Utilities.random on each call, so two sends of the same text differ in
         * random_id.
         */
        public long random_id;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
    }

    /** answer: TL_boolTrue */
    public static class TL_messages_readHistory extends TLObject {
        public InputPeer peer;
        public int max_id;
    }

    /** answer: TL_messages_messages (the dialog's messages holding q, or the filter's kind) */
    public static class TL_messages_search extends TLObject {
        public InputPeer peer;
        public String q;
        /**
         * The filter subclasses have no fields, so a filter is only its "_", e.g.
         * {"_":"TL_inputMessagesFilterPhotos"}. A null filter is left out of the JSON.
         */
        public MessagesFilter filter;
    }

    public static class MessagesFilter extends TLObject {
    }

    public static class TL_inputMessagesFilterEmpty extends MessagesFilter {
    }

    public static class TL_inputMessagesFilterPhotos extends MessagesFilter {
    }

    /** answer: TL_boolTrue */
    public static class TL_messages_toggleDialogPin extends TLObject {
        public InputPeer peer;
        /**
         * A primitive, so false is sent as well as true.
         */
        public boolean pinned;
    }

    /** answer: TL_boolTrue; just_clear keeps the dialog in the list */
    public static class TL_messages_deleteHistory extends TLObject {
        public InputPeer peer;
        public boolean just_clear;
    }

    /** answer: TL_boolTrue */
    public static class TL_account_updateNotifySettings extends TLObject {
        public TL_inputNotifyPeer peer;
        public TL_inputPeerNotifySettings settings;
    }

    public static class TL_inputNotifyPeer extends TLObject {
        public InputPeer peer;
    }

    public static class TL_inputPeerNotifySettings extends TLObject {
        public int mute_until;
    }

    /** answer: TL_contacts_contacts */
    public static class TL_contacts_getContacts extends TLObject {
        public int hash;
    }

    public static class TL_contacts_contacts extends TLObject {
        public ArrayList<TL_contact> contacts = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_contact extends TLObject {
        public int user_id;
        public boolean mutual;
    }

    public static class Updates extends TLObject {
        /**
         * Elements are read as Update, so each element's "_" must name a subclass such as
         * TL_hilamg_updatePhotoAlbum for its data to be kept. Without it the element reads as a
         * bare Update.
         */
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class Update extends TLObject {
    }

    public static class TL_hilamg_updatePhotoAlbum extends Update {
        /**
         * The album data arrives as JSON text in TL_dataJSON.data, the same form as the direct
         * answers of the album requests.
         */
        public TL_dataJSON data;
    }

    // ---- files and photos ----

    public static class FileLocation extends TLObject {
        public int dc_id;
        public long volume_id;
        public int local_id;
    }

    public static class TL_fileLocationToBeDeprecated extends FileLocation {
    }

    /** A file uploaded to the upload address: name is the path that the upload answered. */
    public static class InputFile extends TLObject {
        public long id;
        public String name;
    }

    public static class TL_inputFile extends InputFile {
    }

    public static class TL_secureFile extends TLObject {
    }

    public static class Photo extends TLObject {
        public long id;
        public long access_hash;
        public int dc_id;
        /**
         * Each element keeps its own type, w, h, size and location. An element without a known "_"
         * reads as the base PhotoSize, which holds the same fields.
         */
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class TL_photo extends Photo {
    }

    public static class PhotoSize extends TLObject {
        public String type;
        public int w;
        public int h;
        public int size;
        public FileLocation location;
    }

    public static class TL_photoSize extends PhotoSize {
    }

    public static class TL_photos_photo extends TLObject {
        public Photo photo;
    }

    /** answer: TL_photos_photo */
    public static class TL_photos_uploadProfilePhoto extends TLObject {
        public InputFile file;
    }

    // ---- account ----

    public static class TL_auth_authorization extends TLObject {
        public User user;
    }

    /** answer: TL_hilamg_authIn_resp (login id may be the account's email) */
    public static class TL_hilamg_authIn extends TLObject {
        /**
         * Sent as "hilamgID", while TL_hilamg_signIn sends "hilamgId". Gson keeps each field
         * name's case, so the two requests differ in that member.
         */
        public String hilamgID;
        public String passwd;
    }

    /** answer: Tl_hilamg_signInResp (TL_hilamg_authIn_resp also casts to it) */
    public static class TL_hilamg_signIn extends TLObject {
        public String hilamgId;
        public String passwd;
    }

    public static class Tl_hilamg_signInResp extends TLObject {
        /**
         * A missing code reads as 0.
         */
        public int code;
        public TL_auth_authorization authorization;
    }

    public static class TL_hilamg_authIn_resp extends Tl_hilamg_signInResp {
    }

    /** answer: TL_hilamg_resp */
    public static class TL_hilamg_register extends TLObject {
        public String hilamgID;
        public String passwd;
        public String nickName;
        public String email;
        public String ip;
    }

    /** answer: TL_hilamg_resp */
    public static class TL_hilamg_bind_mail extends TLObject {
        public String email;
    }

    /** answer: TL_hilamg_resp */
    public static class TL_hilamg_rebind_mail extends TLObject {
        public String email;
        public String new_email;
    }

    /** answer: TL_hilamg_resp */
    public static class TL_hilamg_passwd_link extends TLObject {
        public String email;
    }

    /** answer: User (not read) */
    public static class TL_account_updateProfile extends TLObject {
        public int flags;
        public String first_name;
        public String last_name;
    }

    /** answer: TL_auth_sentCode */
    public static class TL_account_sendChangePhoneCode extends TLObject {
        public String phone_number;
        /**
         * Both booleans are always written, false included.
         */
        public boolean allow_flashcall;
        public boolean current_number;
    }

    public static class TL_auth_sentCode extends TLObject {
        /**
         * TL_account_changePhone sends a member with the same name.
         */
        public String phone_code_hash;
    }

    /** answer: User */
    public static class TL_account_changePhone extends TLObject {
        public String phone_number;
        public String phone_code_hash;
        public String phone_code;
    }

    /** answer: Vector of User */
    public static class TL_users_getUsers extends TLObject {
        /**
         * The answer's elements land in Vector.objects, each read as the class its "_" names.
         */
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    public static class TL_help_appUpdate extends TLObject {
        public String version;
        public String text;
        public String url;
        /**
         * Sent and read as "ForceUpdate" with a capital F, unlike the other members of this class,
         * because Gson uses the field name as it stands.
         */
        public int ForceUpdate;
    }

    /** answer: TL_boolTrue */
    public static class AuthFeedBackRequest extends TLObject {
        public int feedback_id;
        public int feedback_type;
        public String phone_number;
        public String content;
        public String report_user;
        public String report_chat;
    }

    public static class TL_feedback_types extends TLObject {
        public int code;
        public String type;
    }

    // ---- contacts and tags ----

    /** answer: TL_hilamg_requestContacts */
    public static class Tl_hilamg_getRequestContacts extends TLObject {
        /**
         * The member is "userId" in camel case, as in TL_hilamg_getPhotoAlbum, unlike
         * UserAddContactsRequest's "user_id".
         */
        public int userId;
    }

    public static class TL_hilamg_requestContacts extends TLObject {
        public ArrayList<TL_hilamg_Contact> requestContacts = new ArrayList<>();
    }

    public static class TL_hilamg_Contact extends TLObject {
        public User user;
        public String content;
        public int status;
    }

    /** answer: UserListAddContactsResponse */
    public static class UserListAddContactsRequest extends TLObject {
        public int page;
        public int per_page;
    }

    public static class UserListAddContactsResponse extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
    }

    /** answer: ReturnUnifyResponse */
    public static class UserAddOkContactsRequest extends TLObject {
        public int user_id;
        public int state;
    }

    /** answer: TL_boolTrue */
    public static class TLContactsEditRemarkNonFriendReq extends TLObject {
        public InputPeer peer;
        public String remark_name;
    }

    /** answer: UserListTagResponse */
    public static class UserListTagRequest extends TLObject {
    }

    public static class UserListTagResponse extends TLObject {
        public ArrayList<UserTag> tags = new ArrayList<>();
    }

    /** answer: UserGetContactsTagResponse */
    public static class UserGetContactsTagRequest extends TLObject {
        public int user_id;
    }

    public static class UserGetContactsTagResponse extends TLObject {
        public ArrayList<UserTag> tags = new ArrayList<>();
    }

    /** answer: UserListAllUserTagResponse */
    public static class UserListAllUserTagRequest extends TLObject {
        public int version;
    }

    public static class UserListAllUserTagResponse extends TLObject {
        /**
         * Each UserTagUsers pairs one tag_id with a list of Long user ids, sent as plain numbers.
         */
        public ArrayList<UserTagUsers> tag_users = new ArrayList<>();
        /**
         * is_whole and is_update are ints, not booleans, on the wire; a missing member reads as 0.
         */
        public int is_whole;
        public int is_update;
        public int version;
    }

    /** answer: ReturnUnifyResponse */
    public static class UserUpeTagRequest extends TLObject {
        public long tag_id;
        public String tag_name;
        /**
         * Long elements, sent as plain numbers. An empty list is sent as [], not left out.
         */
        public ArrayList<Long> user_ids = new ArrayList<>();
    }

    /** answer: ReturnUnifyResponse */
    public static class UserAddContactsRequest extends TLObject {
        public int user_id;
        public String verify_info;
    }

    /** answer: TL_boolTrue */
    public static class TL_contacts_deleteContacts extends TLObject {
        public ArrayList<InputUser> id = new ArrayList<>();
    }

    /** answer: TL_userFull */
    public static class TL_users_getFullUser extends TLObject {
        public InputUser id;
    }

    // ---- hilamg api, payments, album ----

    /** answer: TL_dataJSON */
    public static class TL_hilamg_api extends TLObject {
        /**
         * Both are free strings. The answer's TL_dataJSON.data is itself JSON text that needs its
         * own parse.
         */
        public String method;
        public String body;
    }

    /** answer: TL_dataJSON */
    public static class TL_hilamg_getUserExtra extends TLObject {
        public InputUser id;
    }

    /** answer: TL_dataJSON */
    public static class TL_hialmg_payments_getPaymentForm extends TLObject {
        /**
         * The type class has no fields, so this member is sent as just
         * {"_":"TL_hilamg_inputPaymentTypeNumberNice"}; a null type drops the member.
         */
        public TL_hilamg_inputPaymentTypeNumberNice type;
    }

    public static class TL_hilamg_inputPaymentTypeNumberNice extends TLObject {
    }

    /** answer: TL_payments_paymentForm */
    public static class TL_payments_getPaymentForm extends TLObject {
    }

    public static class TL_payments_paymentForm extends TLObject {
        public TL_dataJSON native_params;
    }

    /** answer: TL_payments_paymentResult (or Updates) */
    public static class TL_payments_sendPaymentForm extends TLObject {
        public TL_inputPaymentCredentials credentials;
    }

    /** answer: TL_payments_paymentResult (or Updates) */
    public static class TL_hilamg_payments_sendPaymentForm extends TL_payments_sendPaymentForm {
        /**
         * As a subclass it sends both credentials and json, under its own "_" name, not the
         * parent's.
         */
        public TL_dataJSON json;
    }

    public static class TL_inputPaymentCredentials extends TLObject {
        public TL_dataJSON data;
    }

    public static class TL_payments_paymentResult extends TLObject {
        public Updates updates;
    }

    /** answer: TL_dataJSON (or Updates holding TL_hilamg_updatePhotoAlbum) */
    public static class TL_hilamg_getPhotoAlbum extends TLObject {
        public int userId;
    }

    /** answer: TL_dataJSON (or Updates holding TL_hilamg_updatePhotoAlbum) */
    public static class TL_hilamg_setPhotoAlbum extends TLObject {
        public ArrayList<TL_hilamg_photoAlbumOffset> photo_ids = new ArrayList<>();
        /**
         * pinned and unpinned are separate booleans, and both always go out, false included.
         */
        public boolean pinned;
        public boolean unpinned;
    }

    /** answer: TL_dataJSON (or Updates holding TL_hilamg_updatePhotoAlbum); data not read */
    public static class TL_hilamg_deletePhotoAlbum extends TLObject {
        public ArrayList<TL_hilamg_photoAlbumOffset> offsets = new ArrayList<>();
    }

    public static class TL_hilamg_photoAlbumOffset extends TLObject {
        public long photo_id;
        public long offset;
    }

    /** answer: TL_photos_photo */
    public static class TL_hilamg_photoCompleted extends TLObject {
        public InputFile file;
    }

    /** answer: any non-error object (not read) */
    public static class TL_hilamg_updateDeployChats extends TLObject {
        public boolean pinned;
        public boolean unpinned;
        public ArrayList<Integer> chat_id = new ArrayList<>();
    }

    // ---- wallet ----

    /** answer: GetUserWalletResponse */
    public static class GetUserWalletRequest extends TLObject {
    }

    public static class GetUserWalletResponse extends TLObject {
        /** 0 not verified, 1 no pay password, otherwise ready. */
        public int state;
        public long balance;
        public long virtual_coin;
    }

    /** answer: WalletCommonResponse */
    public static class WalletCheckPayPasswordRequest extends TLObject {
        public String password;
    }

    public static class WalletCommonResponse extends TLObject {
        /**
         * A missing error_code reads as 0.
         */
        public int error_code;
    }

    /** answer: WalletGetBillsResponse */
    public static class WalletGetBillsRequest extends TLObject {
        public int page_no;
        public int page_size;
        public int tx_type;
    }

    public static class WalletGetBillsResponse extends TLObject {
        public ArrayList<Bill> bills = new ArrayList<>();
        public long total_income;
        public long total_expend;
    }

    public static class Bill extends TLObject {
        public int id;
        public int tx_type;
        /** In cents: above zero income, below zero expense. */
        public long amount;
        public String title;
        /**
         * An int, while Task.start_time and end_time are strings.
         */
        public int date;
    }

    /** answer: TL_walletUserClockInInfoResp */
    public static class TL_walletUserClockInInfoReq extends TLObject {
        public int tx_type_flag;
        public int page_no;
        public int page_size;
    }

    public static class TL_walletUserClockInInfoResp extends TLObject {
        public int sign_count;
        public int next_coin;
    }

    public static class Task extends TLObject {
        public int id;
        public String title;
        public String picture;
        public String desc;
        public String start_time;
        public String end_time;
        public int rewards;
        /** 0 claimable, 1 claimed, 2 done. */
        public int status;
    }

    /** answer: TL_walletGetTaskListResp */
    public static class TL_walletGetTaskListReq extends TLObject {
    }

    public static class TL_walletGetTaskListResp extends TLObject {
        public ArrayList<Task> tasks = new ArrayList<>();
    }

    /** answer: WalletCommonResponse */
    public static class WalletRealNameAuthRequest extends TLObject {
        public String real_name;
        public String id_number;
    }

    /** answer: WalletCommonResponse; the password is 6 digits */
    public static class WalletSetPayPasswordRequest extends TLObject {
        public String password;
    }

    /** answer: TL_account_privacyRules; key 0 is the online state */
    public static class TL_account_getPrivacy extends TLObject {
        public int key;
    }

    /** answer: TL_account_privacyRules; rule 0 everybody, 1 contacts, 2 nobody */
    public static class TL_account_setPrivacy extends TLObject {
        public int key;
        public int rule;
    }

    public static class TL_account_privacyRules extends TLObject {
        public int key;
        public int rule;
    }

    // ---- JSON-wrapped requests: body_json holds the body named by body_constructor ----

    /** answer: TL_mtp2jsonResponse */
    public static class TL_mtp2jsonRequest extends TLObject {
        /**
         * Carries the body's static constructor value, which Gson never writes into body_json; for
         * example, 101 for a TL_getUserExtrasReq body.
         */
        public int body_constructor;
        /**
         * Holds the body as JSON text inside a string member, so the body's own members do not
         * appear at this level.
         */
        public String body_json;
        public String header_json;

        /**
         * Gson builds instances through this no-argument constructor. Declaring only the boolean
         * constructor would remove the implicit one.
         */
        public TL_mtp2jsonRequest() {
        }

        /** The flag that some callers pass changes nothing on the JSON wire. */
        public TL_mtp2jsonRequest(boolean flag) {
        }
    }

    public static class TL_mtp2jsonHeader extends TLObject {
        public int zip_type;
        public int app_id;
    }

    public static class TL_mtp2jsonResponse extends TLObject {
        public TL_mtp2jsonRetCode ret_code;
        /**
         * When a TL_editUserExtrasReq body succeeds, this holds TL_boolTrue.constructor, which is
         * 1.
         */
        public int body_constructor;
        public String body_json;
    }

    public static class TL_mtp2jsonRetCode extends TLObject {
        public int code;
    }

    /** body of TL_mtp2jsonRequest; answer body: TL_userExtras */
    public static class TL_getUserExtrasReq extends TLObject {
        /**
         * Static, so it is not in the JSON; it goes in TL_mtp2jsonRequest.body_constructor. The
         * values 101 to 106 each name a different body class.
         */
        public static final int constructor = 101;
        public int peer_id;
        public long access_hash;
    }

    /** body of TL_mtp2jsonRequest; answer body_constructor: TL_boolTrue.constructor */
    public static class TL_editUserExtrasReq extends TLObject {
        public static final int constructor = 102;
        /** 1 << 16 when avatar_url is new. */
        public int flags;
        public TL_userExtras user_extras;
    }

    public static class TL_userExtras extends TLObject {
        public int user_id;
        public String nick_name;
        /** 1 men, 2 women. */
        public int sex;
        public String birthday;
        /**
         * Each TL_userLabel element carries "_", and its toString gives label_name.
         */
        public ArrayList<TL_userLabel> labels = new ArrayList<>();
        public String city;
        public int city_id;
        public String phone;
        public String wechat;
        /**
         * weight and height are ints, 0 when the answer leaves them out.
         */
        public int weight;
        public int height;
        public String career;
        public String constellation;
        public String signature;
        public String avatar_url;
        public String parent_id;
    }

    public static class TL_userLabel extends TLObject {
        public String label_name;

        @Override
        public String toString() {
            // toString, and anything built on it, shows the name; a label with no name gives null.
            return label_name;
        }
    }

    /** body of TL_mtp2jsonRequest; answer body: TL_getLabelsResp */
    public static class TL_getLabelsReq extends TLObject {
        public static final int constructor = 103;
        public int label_type;
    }

    public static class TL_getLabelsResp extends TLObject {
        public ArrayList<TL_userLabel> labels = new ArrayList<>();
    }

    /** body of TL_mtp2jsonRequest; answer body: TL_getCityListResp */
    public static class TL_getCityListReq extends TLObject {
        public static final int constructor = 104;
    }

    public static class TL_getCityListResp extends TLObject {
        public ArrayList<Province> provinces = new ArrayList<>();
    }

    public static class Province extends TLObject {
        public String name;
        public ArrayList<City> cities = new ArrayList<>();
    }

    public static class City extends TLObject {
        public int id;
        public String name;

        @Override
        public String toString() {
            // As with TL_userLabel, toString gives the name, or null when it is missing.
            return name;
        }
    }

    /** body of TL_mtp2jsonRequest; answer body: TL_getVipPackagesResp */
    public static class TL_getVipPackagesReq extends TLObject {
        public static final int constructor = 105;
        /** 1 the opened plan, 0 the plans on sale. */
        public int flags;
        public int package_type;
    }

    public static class TL_getVipPackagesResp extends TLObject {
        public ArrayList<VipPackages> vip_packages = new ArrayList<>();
    }

    public static class VipPackages extends TLObject {
        public long package_id;
        public String package_name;
        /** In cents. */
        public long prices;
        public String remark;
        /** Seconds. */
        public long until_time;
        public ArrayList<VipRights> package_rights = new ArrayList<>();
    }

    public static class VipRights extends TLObject {
        public int right_type;
        public String icon;
        public String name;
    }

    /** body of TL_mtp2jsonRequest; answer: ret_code only */
    public static class TL_purchaseVipPackageReq extends TLObject {
        public static final int constructor = 106;
        public int flags;
        public long package_id;
    }

    // ---- shop ----

    /** answer: ItemTypeListResponse */
    public static class ItemTypeListRequest extends TLObject {
    }

    public static class ItemTypeListResponse extends TLObject {
        public ArrayList<ItemType> item_types = new ArrayList<>();
    }

    public static class ItemType extends TLObject {
        public int type_id;
        public int category;
        public String type_name;
    }

    /** answer: SearchItemResponse */
    public static class SearchItemRequest extends TLObject {
        public int category;
        /** Only this seller's goods when not 0. */
        public int user_id;
        public int page;
        public int per_page;
    }

    public static class SearchItemResponse extends TLObject {
        public ArrayList<GoodsInfo> item_list = new ArrayList<>();
    }

    public static class GoodsInfo extends TLObject {
        public int item_id;
        public String desc;
        public ArrayList<String> photos = new ArrayList<>();
        public UserInfo user_info;
        /**
         * A long here, as in OrderInfo and PostItemRequest; getMoney returns it unchanged.
         */
        public long money;

        public long getMoney() {
            return money;
        }
    }

    /** Seller, buyer or owner of goods. */
    public static class UserInfo extends TLObject {
        public int user_id;
        public String user_name;
        /**
         * Declared as UserProfilePhoto, so a TL_userProfilePhoto keeps its own "_" name when read.
         */
        public UserProfilePhoto user_photo;
    }

    public static class OrderInfo extends TLObject {
        public UserInfo buyer;
        public UserInfo seller;
        public GoodsInfo item_info;
        public long money;
        public int trade_state;
        public int state;
        public String out_deliver_id;
        public String rec_deliver_id;
    }

    /** answer: GoodsInfo, the goods put on sale */
    public static class PostItemRequest extends TLObject {
        public String desc;
        public long money;
        public int category;
        /** Addresses of the uploaded photos. */
        public ArrayList<String> photos = new ArrayList<>();
    }

    /** answer: GoodsInfo */
    public static class GetItemRequest extends TLObject {
        public int item_id;
    }

    /** answer: AdResp, with no ad when the server has none */
    public static class AdReq extends TLObject {
    }

    /** The ad that the app shows (ApplicationLoader.adResp). */
    public static class AdResp extends TLObject {
        public Ad ad;
    }

    public static class Ad extends TLObject {
        public long id;
        public String ad_content;
    }

    /** answer: GetLogisticsRsp */
    public static class GetLogisticsReq extends TLObject {
        public String delivery_id;
    }

    public static class GetLogisticsRsp extends TLObject {
        public String logistics_name;
        public ArrayList<LogisticsStatus> logistics_list = new ArrayList<>();
    }

    public static class LogisticsStatus extends TLObject {
        public String exp_status;
        public String exp_time;
    }

    // ---- moments ----

    /** answer: TL_boolTrue */
    public static class TL_friend_circle_publishDynamic extends TLObject {
        public String content;
        /** JSON {"media_urls":[{"raw","big","middle","small"}]}. */
        public String media_urls;
        /** JSON {"lat","lng","title","address"}. */
        public String location;
        /** 0 everyone, 1 friends, 2 only me. */
        public int visible_range;
    }

    public static class friend_circle_UserDynamic extends TLObject {
        public long publish_message_id;
        public int publish_user_id;
        public String publish_content;
        public String publish_urls;
        public String publish_time;
        public String location;
        public ArrayList<friend_circle_DynamicInfo> info_list = new ArrayList<>();
    }

    public static class friend_circle_DynamicInfo extends TLObject {
        public int user_id;
        /** 2 comment, 3 praise. */
        public int message_type;
        public String content;
        public String create_at;
    }

    /** answer: User */
    public static class TL_account_updateUsername extends TLObject {
        public String username;
    }

    /** answer: TL_messages_chatFull */
    public static class TL_messages_getFullChat extends TLObject {
        public int chat_id;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }
}
