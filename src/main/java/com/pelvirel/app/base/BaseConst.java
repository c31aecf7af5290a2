/*
 * Holds the app's shared constants: server base addresses, request paths, local resource folder
 * names, request codes, preference keys, and action and event names. Only the host fields and the
 * full page URLs pass through server(), which lets one system property redirect every server at
 * once. The request paths carry no host and are plain strings. Because the fields are static,
 * server() runs once, when the class is first loaded, so the property has to be set before any
 * code touches BaseConst.
 */
package com.pelvirel.app.base;

public class BaseConst {
    /**
     * Neither of these two is final, so any code can reassign them at run time, unlike every other
     * constant in this class.
     */
    public static String[] SKIP_CAMERA = new String[]{"SHV-E330K"};
    public static String APP_OS_CODE = "1001";

    /**
     * The one setting for the servers: when the system property "pelvirel.server" is set, every
     * server that the app names is that address; otherwise each keeps the address written here.
     */
    public static String server(String address) {
        // The property is read on every call, but the fields below call server() only during class
        // initialization. Setting the property later changes what server() returns but leaves
        // those fields as they were.
        return System.getProperty("pelvirel.server", address);
    }

    /**
     * These values are computed, so unlike the plain string literals they are not compile-time
     * constants; callers read them from this class at run time instead of having them copied in.
     */
    public static final String CONTENTS_IMG_URL = server("http://203.0.113.10:20000");
    public static final String URL_HOST = server("https://service.example");
    /**
     * The {host} part is kept as literal text; nothing in this class replaces it with URL_HOST or
     * any other value.
     */
    public static final String URL_APP_VERSION = "{host}/app/update.do";

    /**
     * The paths in these groups start with a slash and hold no host, so each needs a base joined
     * in front. Being literals, they are compile-time constants copied into every class that uses
     * them, so changing one means rebuilding those classes too.
     */
    public static final String URL_MEMBER_LOGIN = "/auth/login.do";
    public static final String URL_MEMBER_REGISTER = "/user/regist/insert.do";
    public static final String URL_MEMBER_LOGOUT = "/auth/logout.do";
    public static final String URL_MEMBER_EMAIL_CHECK = "/user/regist/emailCheck.do";
    public static final String URL_MEMBER_GET_LANG = "/user/codeList.do";
    public static final String URL_MEMBER_INSERT_PROFILE = "/user/regist/profile.do";
    public static final String URL_MYKOKOA_PROFILE_UPDATE = "/user/profile.do";
    public static final String URL_ORGAN_LIST = "/user/organList.do";
    public static final String URL_MEMBER_FIND_PW = "/user/help/findpw.do";
    public static final String URL_MEMBER_CHANGE_PW = "/user/help/changepw.do";
    public static final String URL_MEMBER_GET_USER_PROFILE = "/getUserProfile.do";
    public static final String URL_MEMBER_WITHDRAW = "/user/drop.do";
    public static final String URL_MEMBER_SOCIAL_REGISTER = "/user/regisSocial/insert.do";
    public static final String URL_MEMBER_SOCIAL_LOGIN = "/auth/social/login.do";
    /**
     * The first two join a fixed path to the server() result, while URL_TERMS_HOST is the bare
     * result. For example, with the property set to a base B, URL_TERMS becomes B followed by
     * /terms.do.
     */
    public static final String URL_PERSONAL_INFO = server("http://service.example") + "/personalInformation.do";
    public static final String URL_TERMS = server("http://service.example") + "/terms.do";
    public static final String URL_TERMS_HOST = server("http://terms-web.example");

    public static final String URL_WORD_LIST = "/mykokoa/wordList.do";
    public static final String URL_WORD_UPDATE_MARKUP = "/mykokoa/updateWordMarkup.do";
    public static final String URL_WORD_DELETE_WORD = "/mykokoa/deleteWord.do";
    public static final String URL_NOTE_LIST = "/mykokoa/incorrectAnswerList.do";
    public static final String URL_NOTE_DELETE = "/mykokoa/incorrectAnswerNoteDel.do";
    public static final String URL_CORR_LIST = "/mykokoa/myCorrList.do";
    public static final String URL_MYKOKOA_MAIN = "/mykokoa/main.do";
    public static final String URL_MYKOKOA_KOKOA_COIN = "/kokoa/coinProcessor.do";
    public static final String URL_MYKOKOA_MY_QUESTION = "/mykokoa/note.do";

    public static final String URL_STUDY_MAIN = "/voca/main.do";
    public static final String URL_STUDY_WORD_TRAIN = "/voca/wordtrain.do";
    public static final String URL_STUDY_WORD_TRAIN_END = "/voca/wordtrain/end.do";
    public static final String URL_STUDY_GET_FILE = "/getVocaFile.do";
    public static final String URL_FREE_TICKET = "/kokoa/remainTicketByUser.do";

    public static final String URL_MAIN_NOTICE = "/main/notice.do";
    public static final String URL_MAIN_FAQ = "/main/faq.do";
    public static final String URL_MAIN_DAILY_DATA = "/main/attend/daily.do";
    public static final String URL_MAIN_ACCESS_COMBO = "/main/access/combo.do";

    public static final String URL_MESSAGE_LIST = "/kokoa/myMessageList.do";
    public static final String URL_MESSAGE_DELETE = "/kokoa/deleteMessageBySeq.do";
    public static final String URL_MESSAGE_READ = "/kokoa/readMessage.do";
    public static final String URL_MESSAGE_SEND = "/kokoa/sendMessage.do";

    public static final String URL_WRITING_LEVEL_THEME = "/write/writeLevelTheme.do";
    public static final String URL_WRITING_LEVEL_LIST = "/write/writeLevelQuestion.do";
    public static final String URL_WRITING_LEVEL_INSERT = "/write/WriteLevelInsert.do";
    public static final String URL_WRITING_LEVEL_VIEW = "/write/writeLevelView.do";
    public static final String URL_WRITING_HOMEWORK_LIST = "/write/WriteOrganHomeworkList.do";
    public static final String URL_WRITING_HOMEWORK_VIEW = "/write/WriteOrganHomeworkQuestion.do";
    public static final String URL_WRITING_HOMEWORK_READ = "/write/writeOrganHomeworkRead.do";
    public static final String URL_WRITING_HOMEWORK_INSERT = "/write/writeOrganHomeworkSubmit.do";
    public static final String URL_WRITING_TOPIK_LIST = "/write/writeTopikList.do";
    public static final String URL_WRITING_TOPIK_VIEW = "/write/writeTopikView.do";

    public static final String URL_SPEAKING_TEST = "/speak/speakTest.do";
    public static final String URL_SPEAKING_THEME = "/speak/theme.do";

    public static final String URL_READING_THEME = "/read/theme.do";

    public static final String URL_CHATBOT_THEME = "/catbot/theme.do";

    public static final String URL_INQUIRY_LIST = "/main/contact/list.do";
    public static final String URL_INQUIRY_DETAIL = "/main/contact/view.do";
    public static final String URL_INQUIRY_CONTACT = "/main/contact.do";

    public static final String URL_SETTING_LANGUAGE = "/set/language.do";

    public static final String URL_MANAGE_HOMEWORK_LEVEL = "/manage/homeworkLevel.do";
    public static final String URL_MANAGE_MENU_COMPARE = "/manage/menuCompare.do";
    public static final String URL_MANAGE_MENU_USAGE = "/manage/menuUsage.do";
    public static final String URL_MANAGE_HOMEWORK_ERROR = "/manage/homeworkError.do";

    public static final String URL_TOPIK_MOK_LIST = "/mock/mockTypeList.do";
    public static final String URL_TOPIK_MOK_CONTENT = "/mock/mockContent.do";
    public static final String URL_TOPIK_SOLVE = "/topik/bank/solve.do";
    public static final String URL_TOPIK_SAVE_NOTE = "/topik/saveNote.do";
    public static final String URL_TOPIK_CANCEL_NOTE = "/topik/cancelNote.do";
    public static final String URL_TOPIK_TYPE_LIST = "/topik/bank/typeList.do";
    /**
     * Like URL_STUDY_GET_FILE and URL_MEMBER_GET_USER_PROFILE, this path sits directly under the
     * root instead of under a feature folder.
     */
    public static final String URL_TOPIK_GET_FILE = "/getTopikFile.do";


    // LOCAL COMMON RESOURCES
    public static final String LOCAL_COMMON_RESOURCE = "iirkokoa";
    /**
     * None of these names contains a path separator; joining them into a folder path is left to
     * the code that uses them.
     */
    public static final String LOCAL_COMMON_RESOURCE_AUDIO = "audio";
    public static final String LOCAL_COMMON_TOPIK_AUDIO = "topik";
    public static final String LOCAL_COMMON_BASIC_AUDIO = "basic";


    // Permission Code
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 16;
    public static final int PERMISSION_PHOTO_REQUEST_CODE = 16;
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 17;

    public static final int REQ_EDITING_COIN = 200;
    public static final int REQ_EDITING_COIN_PLUS = 500;
    public static final int REQ_QNA_COIN = 50;

    // Shared Preferences
    public static final String SPC_PUSH_TOKEN = "SPC_PUSH_TOKEN";
    /**
     * Each key's value is the same text as its field name, and the store is keyed by that value.
     * Renaming a field therefore leaves saved data reachable, but changing a string makes earlier
     * saved values unreachable under the new key.
     */
    public static final String SPC_AUTO_LOGIN = "SPC_AUTO_LOGIN";
    public static final String SPC_AUTO_SOCIAL_LOGIN = "SPC_AUTO_SOCIAL_LOGIN";
    public static final String SPC_USER_EMAIL = "SPC_USER_EMAIL";
    public static final String SPC_USER_PW = "SPC_USER_PW";
    public static final String SPC_TUTORIAL = "SPC_TUTORIAL";
    public static final String SPC_USER_ALARM = "SPC_USER_ALARM";

    // Actions
    public static final String ACTION_OPEN_HOME = "ACTION_OPEN_HOME";
    /**
     * As with the preference keys, each action string equals its field name, so a new action needs
     * a string that no other field here already uses.
     */
    public static final String ACTION_OPEN_MENU = "ACTION_OPEN_MENU";
    public static final String ACTION_CLOSE_MENU = "ACTION_CLOSE_MENU";
    public static final String ACTION_OPEN_PROFILE = "ACTION_OPEN_PROFILE";
    public static final String ACTION_OPEN_NOTE = "ACTION_OPEN_NOTE";
    public static final String ACTION_OPEN_TOPIK = "ACTION_OPEN_TOPIK";
    public static final String ACTION_OPEN_MYKOKOA = "ACTION_OPEN_MYKOKOA";
    public static final String ACTION_OPEN_MYKOKOA_CHARGE = "ACTION_OPEN_MYKOKOA_CHARGE";
    public static final String ACTION_OPEN_LEARNING = "ACTION_OPEN_LEARNING";
    public static final String ACTION_OPEN_NOTICE = "ACTION_OPEN_NOTICE";
    public static final String ACTION_OPEN_QUESTION = "ACTION_OPEN_QUESTION";
    public static final String ACTION_OPEN_TOPIK_TEST = "ACTION_OPEN_TOPIK_TEST";
    public static final String ACTION_OPEN_CHAT_BOT = "ACTION_OPEN_CHAT_BOT";
    public static final String ACTION_OPEN_WRITING = "ACTION_OPEN_WRITING";
    public static final String ACTION_OPEN_SPEAKING = "ACTION_OPEN_SPEAKING";
    public static final String ACTION_OPEN_READING = "ACTION_OPEN_READING";
    public static final String ACTION_OPEN_SETTING = "ACTION_OPEN_SETTING";

    // Events
    public static final String EVENT_UNAUTHORIZED = "EVENT_UNAUTHORIZED";
    /**
     * The event strings carry an EVENT_ prefix and the actions an ACTION_ prefix, so an event and
     * an action can never be equal by value.
     */
    public static final String EVENT_UPDATE_PROFILE = "EVENT_UPDATE_PROFILE";
}
