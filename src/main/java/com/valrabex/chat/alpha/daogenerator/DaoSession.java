/*
 * Builds one database session holding a data-access object for each of eighteen entity tables, on
 * top of greenDAO's AbstractDaoSession. The constructor takes each table's shared configuration
 * and clones it. It gives the copy its own identity scope, creates the DAO from that copy and
 * registers the DAO under its entity class, so the session's generic entity methods can find the
 * right DAO. Each config is kept alongside its DAO: clear() works on the configs' identity scopes,
 * while deleteAllData() and the getters go through the DAOs. All DAOs share the session's database
 * handle and identity-scope type.
 */
package com.valrabex.chat.alpha.daogenerator;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's configuration; the identity scope each one holds is where
     * the matching DAO caches loaded entities, and it is what clear() empties.
     */
    private final DaoConfig userEntityDaoConfig;
    private final DaoConfig provinceEntityDaoConfig;
    private final DaoConfig cityEntityDaoConfig;
    private final DaoConfig lapakEntityDaoConfig;
    private final DaoConfig articleEntityDaoConfig;
    private final DaoConfig stampCategoryEntityDaoConfig;
    private final DaoConfig stampEntityDaoConfig;
    private final DaoConfig userGameEntityDaoConfig;
    private final DaoConfig userRecentPlayedEntityDaoConfig;
    private final DaoConfig favouriteEntityDaoConfig;
    private final DaoConfig userFavedEntityDaoConfig;
    private final DaoConfig boardEntityDaoConfig;
    private final DaoConfig roomEntityDaoConfig;
    private final DaoConfig roomMappingEntityDaoConfig;
    private final DaoConfig messageEntityDaoConfig;
    private final DaoConfig groupChatEntityDaoConfig;
    private final DaoConfig participantGroupEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;

    /**
     * One DAO per table, created once in the constructor and returned unchanged by the getters for
     * the whole life of the session.
     */
    private final UserEntityDao userEntityDao;
    private final ProvinceEntityDao provinceEntityDao;
    private final CityEntityDao cityEntityDao;
    private final LapakEntityDao lapakEntityDao;
    private final ArticleEntityDao articleEntityDao;
    private final StampCategoryEntityDao stampCategoryEntityDao;
    private final StampEntityDao stampEntityDao;
    private final UserGameEntityDao userGameEntityDao;
    private final UserRecentPlayedEntityDao userRecentPlayedEntityDao;
    private final FavouriteEntityDao favouriteEntityDao;
    private final UserFavedEntityDao userFavedEntityDao;
    private final BoardEntityDao boardEntityDao;
    private final RoomEntityDao roomEntityDao;
    private final RoomMappingEntityDao roomMappingEntityDao;
    private final MessageEntityDao messageEntityDao;
    private final GroupChatEntityDao groupChatEntityDao;
    private final ParticipantGroupEntityDao participantGroupEntityDao;
    private final ThemeEntityDao themeEntityDao;

    /**
     * The map must hold a config for every one of the eighteen DAO classes used below; for a
     * missing key get() returns null and the clone() call throws a NullPointerException, so no
     * session is built. The type argument decides what kind of identity scope each cloned config
     * gets.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps the database handle that every DAO created below works against.
        super(db);

        // Cloning keeps the identity scope set up here private to this session, so two sessions
        // built from the same map do not share cached entities; the scope must be initialized on
        // the clone before the DAO is built from it.
        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        provinceEntityDaoConfig = daoConfigMap.get(ProvinceEntityDao.class).clone();
        provinceEntityDaoConfig.initIdentityScope(type);

        cityEntityDaoConfig = daoConfigMap.get(CityEntityDao.class).clone();
        cityEntityDaoConfig.initIdentityScope(type);

        lapakEntityDaoConfig = daoConfigMap.get(LapakEntityDao.class).clone();
        lapakEntityDaoConfig.initIdentityScope(type);

        articleEntityDaoConfig = daoConfigMap.get(ArticleEntityDao.class).clone();
        articleEntityDaoConfig.initIdentityScope(type);

        stampCategoryEntityDaoConfig = daoConfigMap.get(StampCategoryEntityDao.class).clone();
        stampCategoryEntityDaoConfig.initIdentityScope(type);

        stampEntityDaoConfig = daoConfigMap.get(StampEntityDao.class).clone();
        stampEntityDaoConfig.initIdentityScope(type);

        userGameEntityDaoConfig = daoConfigMap.get(UserGameEntityDao.class).clone();
        userGameEntityDaoConfig.initIdentityScope(type);

        userRecentPlayedEntityDaoConfig = daoConfigMap.get(UserRecentPlayedEntityDao.class).clone();
        userRecentPlayedEntityDaoConfig.initIdentityScope(type);

        favouriteEntityDaoConfig = daoConfigMap.get(FavouriteEntityDao.class).clone();
        favouriteEntityDaoConfig.initIdentityScope(type);

        userFavedEntityDaoConfig = daoConfigMap.get(UserFavedEntityDao.class).clone();
        userFavedEntityDaoConfig.initIdentityScope(type);

        boardEntityDaoConfig = daoConfigMap.get(BoardEntityDao.class).clone();
        boardEntityDaoConfig.initIdentityScope(type);

        roomEntityDaoConfig = daoConfigMap.get(RoomEntityDao.class).clone();
        roomEntityDaoConfig.initIdentityScope(type);

        roomMappingEntityDaoConfig = daoConfigMap.get(RoomMappingEntityDao.class).clone();
        roomMappingEntityDaoConfig.initIdentityScope(type);

        messageEntityDaoConfig = daoConfigMap.get(MessageEntityDao.class).clone();
        messageEntityDaoConfig.initIdentityScope(type);

        groupChatEntityDaoConfig = daoConfigMap.get(GroupChatEntityDao.class).clone();
        groupChatEntityDaoConfig.initIdentityScope(type);

        participantGroupEntityDaoConfig = daoConfigMap.get(ParticipantGroupEntityDao.class).clone();
        participantGroupEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because a greenDAO DAO
        // takes its identity scope from the config when it is constructed; passing this ties each
        // DAO back to the session.
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);
        provinceEntityDao = new ProvinceEntityDao(provinceEntityDaoConfig, this);
        cityEntityDao = new CityEntityDao(cityEntityDaoConfig, this);
        lapakEntityDao = new LapakEntityDao(lapakEntityDaoConfig, this);
        articleEntityDao = new ArticleEntityDao(articleEntityDaoConfig, this);
        stampCategoryEntityDao = new StampCategoryEntityDao(stampCategoryEntityDaoConfig, this);
        stampEntityDao = new StampEntityDao(stampEntityDaoConfig, this);
        userGameEntityDao = new UserGameEntityDao(userGameEntityDaoConfig, this);
        userRecentPlayedEntityDao = new UserRecentPlayedEntityDao(userRecentPlayedEntityDaoConfig, this);
        favouriteEntityDao = new FavouriteEntityDao(favouriteEntityDaoConfig, this);
        userFavedEntityDao = new UserFavedEntityDao(userFavedEntityDaoConfig, this);
        boardEntityDao = new BoardEntityDao(boardEntityDaoConfig, this);
        roomEntityDao = new RoomEntityDao(roomEntityDaoConfig, this);
        roomMappingEntityDao = new RoomMappingEntityDao(roomMappingEntityDaoConfig, this);
        messageEntityDao = new MessageEntityDao(messageEntityDaoConfig, this);
        groupChatEntityDao = new GroupChatEntityDao(groupChatEntityDaoConfig, this);
        participantGroupEntityDao = new ParticipantGroupEntityDao(participantGroupEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, which is how generic
        // session calls such as insert or load pick the DAO for an object's class; an entity class
        // left out here would not be found by those calls.
        registerDao(UserEntity.class, userEntityDao);
        registerDao(ProvinceEntity.class, provinceEntityDao);
        registerDao(CityEntity.class, cityEntityDao);
        registerDao(LapakEntity.class, lapakEntityDao);
        registerDao(ArticleEntity.class, articleEntityDao);
        registerDao(StampCategoryEntity.class, stampCategoryEntityDao);
        registerDao(StampEntity.class, stampEntityDao);
        registerDao(UserGameEntity.class, userGameEntityDao);
        registerDao(UserRecentPlayedEntity.class, userRecentPlayedEntityDao);
        registerDao(FavouriteEntity.class, favouriteEntityDao);
        registerDao(UserFavedEntity.class, userFavedEntityDao);
        registerDao(BoardEntity.class, boardEntityDao);
        registerDao(RoomEntity.class, roomEntityDao);
        registerDao(RoomMappingEntity.class, roomMappingEntityDao);
        registerDao(MessageEntity.class, messageEntityDao);
        registerDao(GroupChatEntity.class, groupChatEntityDao);
        registerDao(ParticipantGroupEntity.class, participantGroupEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
    }
    
    /**
     * Empties every table's identity scope, so later loads build fresh objects from the database
     * instead of returning entities cached earlier in this session; no rows are touched.
     */
    public void clear() {
        // getIdentityScope() returns the scope set by initIdentityScope in the constructor on this
        // session's cloned config, so only this session's cache is affected.
        userEntityDaoConfig.getIdentityScope().clear();
        provinceEntityDaoConfig.getIdentityScope().clear();
        cityEntityDaoConfig.getIdentityScope().clear();
        lapakEntityDaoConfig.getIdentityScope().clear();
        articleEntityDaoConfig.getIdentityScope().clear();
        stampCategoryEntityDaoConfig.getIdentityScope().clear();
        stampEntityDaoConfig.getIdentityScope().clear();
        userGameEntityDaoConfig.getIdentityScope().clear();
        userRecentPlayedEntityDaoConfig.getIdentityScope().clear();
        favouriteEntityDaoConfig.getIdentityScope().clear();
        userFavedEntityDaoConfig.getIdentityScope().clear();
        boardEntityDaoConfig.getIdentityScope().clear();
        roomEntityDaoConfig.getIdentityScope().clear();
        roomMappingEntityDaoConfig.getIdentityScope().clear();
        messageEntityDaoConfig.getIdentityScope().clear();
        groupChatEntityDaoConfig.getIdentityScope().clear();
        participantGroupEntityDaoConfig.getIdentityScope().clear();
        themeEntityDaoConfig.getIdentityScope().clear();
    }

    /**
     * Calls deleteAll on each DAO in turn, removing every row of all eighteen tables; greenDAO's
     * deleteAll also clears that DAO's identity scope. The calls are independent, so if one
     * throws, the tables before it are already empty and the ones after it keep their rows.
     */
    public void deleteAllData() {
        userEntityDao.deleteAll();
        provinceEntityDao.deleteAll();
        cityEntityDao.deleteAll();
        lapakEntityDao.deleteAll();
        articleEntityDao.deleteAll();
        stampCategoryEntityDao.deleteAll();
        stampEntityDao.deleteAll();
        userGameEntityDao.deleteAll();
        userRecentPlayedEntityDao.deleteAll();
        favouriteEntityDao.deleteAll();
        userFavedEntityDao.deleteAll();
        boardEntityDao.deleteAll();
        roomEntityDao.deleteAll();
        roomMappingEntityDao.deleteAll();
        messageEntityDao.deleteAll();
        groupChatEntityDao.deleteAll();
        participantGroupEntityDao.deleteAll();
        themeEntityDao.deleteAll();
    }

    /**
     * Each getter returns the same DAO instance built in the constructor, bound to this session's
     * database and identity scope.
     */
    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public ProvinceEntityDao getProvinceEntityDao() {
        return provinceEntityDao;
    }

    public CityEntityDao getCityEntityDao() {
        return cityEntityDao;
    }

    public LapakEntityDao getLapakEntityDao() {
        return lapakEntityDao;
    }

    public ArticleEntityDao getArticleEntityDao() {
        return articleEntityDao;
    }

    public StampCategoryEntityDao getStampCategoryEntityDao() {
        return stampCategoryEntityDao;
    }

    public StampEntityDao getStampEntityDao() {
        return stampEntityDao;
    }

    public UserGameEntityDao getUserGameEntityDao() {
        return userGameEntityDao;
    }

    public UserRecentPlayedEntityDao getUserRecentPlayedEntityDao() {
        return userRecentPlayedEntityDao;
    }

    public FavouriteEntityDao getFavouriteEntityDao() {
        return favouriteEntityDao;
    }

    public UserFavedEntityDao getUserFavedEntityDao() {
        return userFavedEntityDao;
    }

    public BoardEntityDao getBoardEntityDao() {
        return boardEntityDao;
    }

    public RoomEntityDao getRoomEntityDao() {
        return roomEntityDao;
    }

    public RoomMappingEntityDao getRoomMappingEntityDao() {
        return roomMappingEntityDao;
    }

    public MessageEntityDao getMessageEntityDao() {
        return messageEntityDao;
    }

    public GroupChatEntityDao getGroupChatEntityDao() {
        return groupChatEntityDao;
    }

    public ParticipantGroupEntityDao getParticipantGroupEntityDao() {
        return participantGroupEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

}
