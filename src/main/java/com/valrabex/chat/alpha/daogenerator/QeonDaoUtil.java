/*
 * Collects the string constants and enums that name the app's database pieces: an output
 * directory, a schema package and a database name, then entity class names, table names and column
 * names grouped per entity, and finally enums for room, message, favourite, gender, request and
 * content kinds. Nothing here has behaviour; the values only mean something to the code that reads
 * them. RoomEntityBase stores a QeonDaoUtil.RoomType in the database by its ordinal, so the order
 * of that enum's constants is part of the stored data.
 */
package com.valrabex.chat.alpha.daogenerator;

public class QeonDaoUtil {
	/**
	 * Relative path, so it resolves against the working directory of whatever process reads it; it
	 * points one directory up and into a sibling project folder.
	 */
	public final static String OUTPUTDIR_DAO = "../QeonChat/src-gen";
	/**
	 * Dotted package-style name, equal to this class's own package.
	 */
	public final static String SCHEMA_NAME = "com.valrabex.chat.alpha.daogenerator";
	/**
	 * Bare database name; no file extension is added here.
	 */
	public final static String DBNAME = "qeon";

	/**
	 * Each ENTITY_ constant has a TABLE_ counterpart with the same suffix (18 of each), but the
	 * two lists are in different orders: THEME sits after STAMPCATEGORY here and last among the
	 * tables. Pair them by name, not by position. RoomEntity and RoomMappingEntity are classes
	 * with exactly the names ENTITY_ROOM and ENTITY_ROOM_MAPPING give.
	 */
	public static final String ENTITY_CITY = "CityEntity";
	public static final String ENTITY_PROVINCE = "ProvinceEntity";
	public static final String ENTITY_USER = "UserEntity";
	public static final String ENTITY_MESSAGE = "MessageEntity";
	public static final String ENTITY_ROOM = "RoomEntity";
	public static final String ENTITY_ROOM_MAPPING = "RoomMappingEntity";
	public static final String ENTITY_STAMP = "StampEntity";
	public static final String ENTITY_STAMPCATEGORY = "StampCategoryEntity";
	public static final String ENTITY_THEME = "ThemeEntity";
	public static final String ENTITY_USER_FAVED = "UserFavedEntity";
	public static final String ENTITY_USER_RECENT_PLAYED = "UserRecentPlayedEntity";
	public static final String ENTITY_ARTICLE = "ArticleEntity";
	public static final String ENTITY_FAVOURITE = "FavouriteEntity";
	public static final String ENTITY_GROUP_CHAT = "GroupChatEntity";
	public static final String ENTITY_BOARD = "BoardEntity";
	public static final String ENTITY_LAPAK = "LapakEntity";
	public static final String ENTITY_USER_GAME = "UserGameEntity";
	public static final String ENTITY_PARTICIPANT_GROUP = "ParticipantGroupEntity";

	/**
	 * Table names all carry the tbl_ prefix. TABLE_ROOM matches RoomEntityDao.TABLENAME and the
	 * table name in that DAO's CREATE and DROP statements, which hard-code the string instead of
	 * reading this constant, so a rename has to be made in both places.
	 */
	public static final String TABLE_CITY = "tbl_city";
	public static final String TABLE_PROVINCE = "tbl_province";
	public static final String TABLE_USER = "tbl_user";
	public static final String TABLE_MESSAGE = "tbl_message";
	public static final String TABLE_ROOM = "tbl_room";
	public static final String TABLE_ROOM_MAPPING = "tbl_room_mapping";
	public static final String TABLE_STAMP = "tbl_stamp";
	public static final String TABLE_STAMPCATEGORY = "tbl_stamp_category";
	public static final String TABLE_USER_FAVED = "tbl_user_faved";
	public static final String TABLE_USER_RECENT_PLAYED = "tbl_user_recent_played";
	public static final String TABLE_ARTICLE = "tbl_article";
	public static final String TABLE_FAVOURITE = "tbl_favourite";
	public static final String TABLE_GROUP_CHAT = "tbl_group_chat";
	public static final String TABLE_BOARD = "tbl_board";
	public static final String TABLE_LAPAK = "tbl_lapak";
	public static final String TABLE_USER_GAME = "tbl_user_game";
	public static final String TABLE_PARTICIPANT_GROUP = "tbl_participant_group";
	public static final String TABLE_THEME = "tbl_theme";

	// COLUMN NAME AND COLUMN VALUE
	// ------------------------------------------------------------------------------------------------------------------------------------------

	public static final String PROPERTY_USER_ID = "user_id";
	/**
	 * Column values are not unique across entities: is_look, status, city_id, jid, url_image and
	 * room_id each repeat under several PROPERTY_ groups. A value alone therefore does not tell
	 * which table a column belongs to, and the constant name is what carries that.
	 */
	public static final String PROPERTY_USER_FULLNAME = "fullname";
	public static final String PROPERTY_USER_QEON_ID = "qeonid";
	public static final String PROPERTY_USER_PRESENCE = "presence";
	public static final String PROPERTY_USER_TIMESTAMP_LASTSEEN = "last_seen";
	public static final String PROPERTY_USER_LOCALPATH_PHOTO = "localpath_photo";
	public static final String PROPERTY_USER_URL_PHOTO = "url_photo";
	public static final String PROPERTY_USER_STATUS = "status";
	public static final String PROPERTY_USER_CITY_ID = "city_id";
	public static final String PROPERTY_USER_BIO = "bio";
	public static final String PROPERTY_USER_BOD = "birthdate";
	public static final String PROPERTY_USER_QASH = "user_qash";
	public static final String PROPERTY_USER_GENDER = "gender";
	public static final String PROPERTY_USER_JID = "jid";
	public static final String PROPERTY_USER_IS_LOOK = "is_look";
	public static final String PROPERTY_USER_ISSELF = "isself";
	public static final String PROPERTY_USER_REQUEST_TYPE = "request_type";
	public static final String PROPERTY_USER_LAPAK = "lapak_user";
	public static final String PROPERTY_USER_PUBLICSTATUS = "public_status";

	public static final String PROPERTY_USER_FROM = "from_user";
	public static final String PROPERTY_USER_TO = "to_user";

	/**
	 * PROPERTY_ROOM_JID holds room_id, the same string as RoomEntityDao's key property name. The
	 * room-mapping group below names its room column room_jid instead, so these look-alike
	 * constants hold different strings.
	 */
	public static final String PROPERTY_ROOM_JID = "room_id";
	public static final String PROPERTY_ROOM_TITLE = "room_title";
	/**
	 * room_type is the name of the enum-typed field in RoomEntityBase. The DAO persists the
	 * integer __room_type under column __ROOM_TYPE instead, so this value is not a column of
	 * tbl_room.
	 */
	public static final String PROPERTY_ROOM_TYPE = "room_type";
	public static final String PROPERTY_ROOM_CREATEDATE = "createddate_room";
	public static final String PROPERTY_ROOM_IS_LOOK = "is_look";

	/**
	 * These three values match field names of RoomMappingEntityBase; that class's id field has no
	 * constant here.
	 */
	public static final String PROPERTY_ROOM_MAPPING_ROOMJID = "room_jid";
	public static final String PROPERTY_ROOM_MAPPING_QEONID = "qeon_id";
	public static final String PROPERTY_ROOM_MAPPING_LASTDATEMESSAGE = "last_date_message";

	public static final String PROPERTY_MESSAGE_ID = "message_id";
	public static final String PROPERTY_MESSAGE_TYPE = "message_type";
	public static final String PROPERTY_MESSAGE_DATE = "message_date";
	public static final String PROPERTY_MESSAGE_ROOM_ID = "room_id";
	public static final String PROPERTY_MESSAGE_CONTENT = "message_content";
	public static final String PROPERTY_MESSAGE_ARTICLE_ID = "article_id";
	public static final String PROPERTY_MESSAGE_STAMP_ID = "stamp_id";
	public static final String PROPERTY_MESSAGE_URL_MEDIA = "url_media";
	public static final String PROPERTY_MESSAGE_LOCALPATH_MEDIA = "localpath_media";
	public static final String PROPERTY_MESSAGE_BUZZ = "buzz";
	public static final String PROPERTY_MESSAGE_LOCAL_TIME = "local_time";
	public static final String PROPERTY_MESSAGE_STATUS = "status";
	public static final String PROPERTY_MESSAGE_BOARD_ID = "board_id";
	public static final String PROPERTY_MESSAGE_THUMBNAIL = "thumbnail";

	/**
	 * PROPERTY_CITY_ID equals PROPERTY_USER_CITY_ID, and PROPERTY_CITY_PROVINCE_ID equals
	 * PROPERTY_PROVINCE_ID, so the same column name appears on both sides of each pair.
	 */
	public static final String PROPERTY_CITY_ID = "city_id";
	public static final String PROPERTY_CITY_NAME = "city_name";
	public static final String PROPERTY_CITY_PROVINCE_ID = "province_id";

	public static final String PROPERTY_PROVINCE_ID = "province_id";
	public static final String PROPERTY_PROVINCE_NAME = "province_name";

	public static final String PROPERTY_STAMP_ID = "stamp_id";
	public static final String PROPERTY_STAMP_CATEGORY_ID = "stamp_category_id";
	public static final String PROPERTY_STAMP_NAME = "stamp_name";
	public static final String PROPERTY_STAMP_URL_IMAGE_THUMB = "url_image_thumb";
	public static final String PROPERTY_STAMP_LOCALPATH_IMAGE_THUMB = "localpath_image_thumb";
	public static final String PROPERTY_STAMP_URL_IMAGE_STAMP = "url_image_stamp";
	public static final String PROPERTY_STAMP_LOCALPATH_IMAGE_STAMP = "localpath_image_stamp";

	/**
	 * Unlike the stamp group above, most stamp-category values carry no table prefix, for example
	 * name, createddate and lastupdate.
	 */
	public static final String PROPERTY_STAMPCATEGORY_ID_CATEGORY = "id_category";
	public static final String PROPERTY_STAMPCATEGORY_NAME = "name";
	public static final String PROPERTY_STAMPCATEGORY_URL_TABICON = "url_tabicon";
	public static final String PROPERTY_STAMPCATEGORY_LOCALTABICON = "localtabicon";
	public static final String PROPERTY_STAMPCATEGORY_LASTUPDATE = "lastupdate";
	public static final String PROPERTY_STAMPCATEGORY_CREATEDDATE = "createddate";
	public static final String PROPERTY_STAMPCATEGORY_STAMPCOUNT = "stamp_count";
	public static final String PROPERTY_STAMPCATEGORY_BY = "by";
	public static final String PROPERTY_STAMPCATEGORY_ISDOWNLOADED = "is_downloaded";
	public static final String PROPERTY_STAMPCATEGORY_URL_STAMP_THUMB = "url_stamp_thumb";
	public static final String PROPERTY_STAMPCATEGORY_URL_STAMP = "url_stamp";
	public static final String PROPERTY_STAMPCATEGORY_INDEXPOSITION = "index_position";
	public static final String PROPERTY_STAMPCATEGORY_LOCALSTAMP = "localstamp";
	public static final String PROPERTY_STAMPCATEGORY_LOCALSTAMPTHUMB = "localstampthumb";

	public static final String PROPERTY_USER_RECENT_PLAYED_ID = "recent_played_id";
	public static final String PROPERTY_USER_RECENT_PLAYED_GAME_ID = "recent_game_id";
	public static final String PROPERTY_USER_RECENT_PLAYED_GAME_IS_NOW_PLAYING = "is_nowplaying";
	public static final String PROPERTY_USER_RECENT_PLAYED_GAME_USER_JID = "jid";
	public static final String PROPERTY_USER_RECENT_PLAYED_GAME_LASTPLAYED = "lastplayed";

	public static final String PROPERTY_USER_FAVED_ID = "user_faved_id";
	public static final String PROPERTY_USER_FAVED_FAVORITE_ID = "favorite_id";
	public static final String PROPERTY_USER_FAVED_USER_ID = "user_id";
	public static final String PROPERTY_USER_FAVED_PHOTO_FAVORITE = "photo_favorite";

	public static final String PROPERTY_ARTICLE_ID = "id_article";
	public static final String PROPERTY_ARTICLE_DATE = "article_date";
	public static final String PROPERTY_ARTICLE_LINK = "link";
	public static final String PROPERTY_ARTICLE_TITLE = "title";
	public static final String PROPERTY_ARTICLE_SUMMARY = "summary";
	public static final String PROPERTY_ARTICLE_URL_IMAGE = "url_image";
	public static final String PROPERTY_ARTICLE_ROOM_ID = "room_id";

	public static final String PROPERTY_FAVOURITE_ID = "favourite_id";
	public static final String PROPERTY_FAVOURITE_JID = "favourite_jid";
	public static final String PROPERTY_FAVOURITE_USERNAME = "username";
	public static final String PROPERTY_FAVOURITE_TYPE = "type";
	public static final String PROPERTY_FAVOURITE_NAME = "favourite_name";
	public static final String PROPERTY_FAVOURITE_DESCRIPTION = "description_fave";
	public static final String PROPERTY_FAVOURITE_URL_IMAGE = "url_image";
	public static final String PROPERTY_FAVOURITE_LOCALPATH_IMAGE = "localpath_image";
	public static final String PROPERTY_FAVOURITE_BOARD_ID = "board_id";
	public static final String PROPERTY_FAVOURITE_INDEX_POSITION = "idx_position";
	public static final String PROPERTY_FAVOURITE_GENRE = "genre";
	public static final String PROPERTY_FAVOURITE_IS_LOOK = "is_look";
	public static final String PROPERTY_FAVOURITE_ISFAVE = "isfave";

	public static final String PROPERTY_GC_ID = "group_chat_id";
	public static final String PROPERTY_GC_IS_MUTE = "is_mute";
	public static final String PROPERTY_GC_JID = "group_chat_jid";
	public static final String PROPERTY_GC_NAME = "group_chat_name";
	public static final String PROPERTY_GC_IMAGE = "group_chat_image";
	public static final String PROPERTY_GC_CREATEDATE = "createddate_groupchat";

	public static final String PROPERTY_BOARD_ID = "board_id";
	public static final String PROPERTY_BOARD_CREATEDATE = "createdate";
	public static final String PROPERTY_BOARD_NAME = "board_name";
	public static final String PROPERTY_BOARD_FAVOURITE_ID = "favourite_id";

	public static final String PROPERTY_LAPAK_ID = "lapak_id";
	public static final String PROPERTY_LAPAK_USER_JID = "jid";
	public static final String PROPERTY_LAPAK_CONTENT = "lapak_content";
	public static final String PROPERTY_LAPAK_TIMESTAMP = "lapak_timestamp";

	public static final String PROPERTY_USER_GAME_ID = "game_id";
	public static final String PROPERTY_USER_GAME_NAME = "game_name";
	public static final String PROPERTY_USER_GAME_URL_IMAGE = "url_image";
	public static final String PROPERTY_USER_GAME_LINK = "link";

	public static final String PROPERTY_GP_USER_IS_ADMIN = "is_admin";
	public static final String PROPERTY_GP_USER_QEONID = "qeon_id";
	public static final String PROPERTY_GP_IMAGE = "image";
	public static final String PROPERTY_GP_GROUP_ID = "group_id";
	public static final String PROPERTY_GP_USER_JID = "jid";
	public static final String PROPERTY_GP_JOIN_DATE = "join_date";

	public static final String PROPERTY_THEME_ID = "theme_id";
	public static final String PROPERTY_THEME_PACKAGE = "theme_package";
	public static final String PROPERTY_THEME_VERSION = "theme_version";
	public static final String PROPERTY_THEME_NAME = "theme_name";
	public static final String PROPERTY_THEME_DESCRIPTION = "theme_description";
	public static final String PROPERTY_THEME_DATE = "theme_date";
	public static final String PROPERTY_THEME_IS_APPLIED = "is_applied";
	public static final String PROPERTY_THEME_EXPIRED = "theme_expired";
	public static final String PROPERTY_THEME_IS_DOWNLOADED = "is_downloaded";
	public static final String PROPERTY_THEME_IMAGE_THUMBNAIL = "theme_image_thumb";
	public static final String PROPERTY_THEME_FOLDER_DIRECTORY = "theme_folder_directory";
	public static final String PROPERTY_THEME_IS_LOCAL = "theme_is_local";

	/**
	 * These enums declare no fields or methods, so each value carries only its name and its
	 * ordinal; any ordering rule comes from how callers persist them.
	 */
	public enum MessageState {
		NEW, SENT, DELIVERED, READ, FAILED, SENDING;
	}

	/**
	 * RoomEntityBase saves a RoomType as its ordinal (CHAT 0, CONFERENCE 1, GROUP 2, FAVOURITE 3)
	 * and reads it back with values()[n]. Inserting or reordering constants changes the meaning of
	 * rows already stored, so new constants belong at the end.
	 */
	public enum RoomType {
		CHAT, CONFERENCE, GROUP, FAVOURITE;
	}

	public enum FavouriteType {
		GAME, OFFICIAL, ENTERTAINMENT;
	}

	public enum Gender {
		FEMALE, MALE;
	}

	public enum RequestType {
		NONE, REQUEST_LINK, PENDING_LINK, REQUEST_UNLINK, FRIEND;
	}

	/**
	 * The constants are lower-case, so name() and toString() give lower-case words directly, for
	 * example text or stamp, unlike the upper-case enums above.
	 */
	public enum ContentType {
		text, article, picture, video, voice, contact, location, stamp, favourite, comment;
	}
}
