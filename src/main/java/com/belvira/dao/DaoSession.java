/*
 * Builds one data access object per entity table over a single database handle, each on its own
 * copy of the shared configuration with an identity scope of the requested type. The constructor
 * works in three stages in a fixed order: clone and scope every config, build each DAO over its
 * config and this session, then register each DAO with the base session under its entity class.
 * The getters return the same DAO instances for as long as the session lives, and clear() empties
 * every identity scope at once.
 */
package com.belvira.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a private clone owned by this session; its identity scope is the
     * cache the matching DAO fills and that clear() empties.
     */
    private final DaoConfig managerDaoConfig;
    private final DaoConfig routeDaoConfig;
    private final DaoConfig customerDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig telephoneDaoConfig;
    private final DaoConfig discountsDaoConfig;
    private final DaoConfig customerRatingDaoConfig;
    private final DaoConfig ratingDaoConfig;
    private final DaoConfig orderDaoConfig;
    private final DaoConfig orderHistDaoConfig;
    private final DaoConfig paymentTypeDaoConfig;
    private final DaoConfig orderItemDaoConfig;
    private final DaoConfig orderItemHistDaoConfig;
    private final DaoConfig orderItemRatingDaoConfig;
    private final DaoConfig unitDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig managerLogDaoConfig;
    private final DaoConfig managerLocationDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig folder_ProductDaoConfig;
    private final DaoConfig route_CustomerDaoConfig;

    /**
     * Each DAO is created exactly once in the constructor and returned unchanged by the getters,
     * so every caller of one session shares the same DAO and its entity cache.
     */
    private final ManagerDao managerDao;
    private final RouteDao routeDao;
    private final CustomerDao customerDao;
    private final AddressDao addressDao;
    private final TelephoneDao telephoneDao;
    private final DiscountsDao discountsDao;
    private final CustomerRatingDao customerRatingDao;
    private final RatingDao ratingDao;
    private final OrderDao orderDao;
    private final OrderHistDao orderHistDao;
    private final PaymentTypeDao paymentTypeDao;
    private final OrderItemDao orderItemDao;
    private final OrderItemHistDao orderItemHistDao;
    private final OrderItemRatingDao orderItemRatingDao;
    private final UnitDao unitDao;
    private final ProductDao productDao;
    private final FolderDao folderDao;
    private final ManagerLogDao managerLogDao;
    private final ManagerLocationDao managerLocationDao;
    private final MessageDao messageDao;
    private final Folder_ProductDao folder_ProductDao;
    private final Route_CustomerDao route_CustomerDao;

    /**
     * The map must hold a config for each of the 22 DAO classes read below; a missing entry makes
     * get return null, the clone call then throws NullPointerException, and no session is built.
     * The type given here decides which kind of identity scope every config receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle, and every DAO built below runs its
        // statements against it.
        super(db);

        // Cloning leaves the shared map entry untouched, so two sessions built from the same map
        // each get their own identity scope instead of sharing cached entities; initIdentityScope
        // attaches a scope of the requested type to this clone only.
        managerDaoConfig = daoConfigMap.get(ManagerDao.class).clone();
        managerDaoConfig.initIdentityScope(type);

        routeDaoConfig = daoConfigMap.get(RouteDao.class).clone();
        routeDaoConfig.initIdentityScope(type);

        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        telephoneDaoConfig = daoConfigMap.get(TelephoneDao.class).clone();
        telephoneDaoConfig.initIdentityScope(type);

        discountsDaoConfig = daoConfigMap.get(DiscountsDao.class).clone();
        discountsDaoConfig.initIdentityScope(type);

        customerRatingDaoConfig = daoConfigMap.get(CustomerRatingDao.class).clone();
        customerRatingDaoConfig.initIdentityScope(type);

        ratingDaoConfig = daoConfigMap.get(RatingDao.class).clone();
        ratingDaoConfig.initIdentityScope(type);

        orderDaoConfig = daoConfigMap.get(OrderDao.class).clone();
        orderDaoConfig.initIdentityScope(type);

        orderHistDaoConfig = daoConfigMap.get(OrderHistDao.class).clone();
        orderHistDaoConfig.initIdentityScope(type);

        paymentTypeDaoConfig = daoConfigMap.get(PaymentTypeDao.class).clone();
        paymentTypeDaoConfig.initIdentityScope(type);

        orderItemDaoConfig = daoConfigMap.get(OrderItemDao.class).clone();
        orderItemDaoConfig.initIdentityScope(type);

        orderItemHistDaoConfig = daoConfigMap.get(OrderItemHistDao.class).clone();
        orderItemHistDaoConfig.initIdentityScope(type);

        orderItemRatingDaoConfig = daoConfigMap.get(OrderItemRatingDao.class).clone();
        orderItemRatingDaoConfig.initIdentityScope(type);

        unitDaoConfig = daoConfigMap.get(UnitDao.class).clone();
        unitDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        managerLogDaoConfig = daoConfigMap.get(ManagerLogDao.class).clone();
        managerLogDaoConfig.initIdentityScope(type);

        managerLocationDaoConfig = daoConfigMap.get(ManagerLocationDao.class).clone();
        managerLocationDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        folder_ProductDaoConfig = daoConfigMap.get(Folder_ProductDao.class).clone();
        folder_ProductDaoConfig.initIdentityScope(type);

        route_CustomerDaoConfig = daoConfigMap.get(Route_CustomerDao.class).clone();
        route_CustomerDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has been scoped, so each one is created over a
        // config whose scope is already set. Passing this lets a DAO reach its sibling DAOs, as
        // DiscountsDao does when it joins customer and payment type columns.
        managerDao = new ManagerDao(managerDaoConfig, this);
        routeDao = new RouteDao(routeDaoConfig, this);
        customerDao = new CustomerDao(customerDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        telephoneDao = new TelephoneDao(telephoneDaoConfig, this);
        discountsDao = new DiscountsDao(discountsDaoConfig, this);
        customerRatingDao = new CustomerRatingDao(customerRatingDaoConfig, this);
        ratingDao = new RatingDao(ratingDaoConfig, this);
        orderDao = new OrderDao(orderDaoConfig, this);
        orderHistDao = new OrderHistDao(orderHistDaoConfig, this);
        paymentTypeDao = new PaymentTypeDao(paymentTypeDaoConfig, this);
        orderItemDao = new OrderItemDao(orderItemDaoConfig, this);
        orderItemHistDao = new OrderItemHistDao(orderItemHistDaoConfig, this);
        orderItemRatingDao = new OrderItemRatingDao(orderItemRatingDaoConfig, this);
        unitDao = new UnitDao(unitDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        managerLogDao = new ManagerLogDao(managerLogDaoConfig, this);
        managerLocationDao = new ManagerLocationDao(managerLocationDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        folder_ProductDao = new Folder_ProductDao(folder_ProductDaoConfig, this);
        route_CustomerDao = new Route_CustomerDao(route_CustomerDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, which is how
        // entity-typed calls on the session, such as inserting a Discounts object, find the DAO
        // that handles them.
        registerDao(Manager.class, managerDao);
        registerDao(Route.class, routeDao);
        registerDao(Customer.class, customerDao);
        registerDao(Address.class, addressDao);
        registerDao(Telephone.class, telephoneDao);
        registerDao(Discounts.class, discountsDao);
        registerDao(CustomerRating.class, customerRatingDao);
        registerDao(Rating.class, ratingDao);
        registerDao(Order.class, orderDao);
        registerDao(OrderHist.class, orderHistDao);
        registerDao(PaymentType.class, paymentTypeDao);
        registerDao(OrderItem.class, orderItemDao);
        registerDao(OrderItemHist.class, orderItemHistDao);
        registerDao(OrderItemRating.class, orderItemRatingDao);
        registerDao(Unit.class, unitDao);
        registerDao(Product.class, productDao);
        registerDao(Folder.class, folderDao);
        registerDao(ManagerLog.class, managerLogDao);
        registerDao(ManagerLocation.class, managerLocationDao);
        registerDao(Message.class, messageDao);
        registerDao(Folder_Product.class, folder_ProductDao);
        registerDao(Route_Customer.class, route_CustomerDao);
    }
    
    /**
     * Drops the cached entities from all 22 scopes, so later loads build objects from fresh rows
     * instead of returning cached instances; the DAOs and configs stay in place and remain usable
     * afterwards.
     */
    public void clear() {
        managerDaoConfig.getIdentityScope().clear();
        routeDaoConfig.getIdentityScope().clear();
        customerDaoConfig.getIdentityScope().clear();
        addressDaoConfig.getIdentityScope().clear();
        telephoneDaoConfig.getIdentityScope().clear();
        discountsDaoConfig.getIdentityScope().clear();
        customerRatingDaoConfig.getIdentityScope().clear();
        ratingDaoConfig.getIdentityScope().clear();
        orderDaoConfig.getIdentityScope().clear();
        orderHistDaoConfig.getIdentityScope().clear();
        paymentTypeDaoConfig.getIdentityScope().clear();
        orderItemDaoConfig.getIdentityScope().clear();
        orderItemHistDaoConfig.getIdentityScope().clear();
        orderItemRatingDaoConfig.getIdentityScope().clear();
        unitDaoConfig.getIdentityScope().clear();
        productDaoConfig.getIdentityScope().clear();
        folderDaoConfig.getIdentityScope().clear();
        managerLogDaoConfig.getIdentityScope().clear();
        managerLocationDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        folder_ProductDaoConfig.getIdentityScope().clear();
        route_CustomerDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter returns the instance built in the constructor and never creates a new one, so
     * after successful construction none of them returns null.
     */
    public ManagerDao getManagerDao() {
        return managerDao;
    }

    public RouteDao getRouteDao() {
        return routeDao;
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public TelephoneDao getTelephoneDao() {
        return telephoneDao;
    }

    public DiscountsDao getDiscountsDao() {
        return discountsDao;
    }

    public CustomerRatingDao getCustomerRatingDao() {
        return customerRatingDao;
    }

    public RatingDao getRatingDao() {
        return ratingDao;
    }

    public OrderDao getOrderDao() {
        return orderDao;
    }

    public OrderHistDao getOrderHistDao() {
        return orderHistDao;
    }

    public PaymentTypeDao getPaymentTypeDao() {
        return paymentTypeDao;
    }

    public OrderItemDao getOrderItemDao() {
        return orderItemDao;
    }

    public OrderItemHistDao getOrderItemHistDao() {
        return orderItemHistDao;
    }

    public OrderItemRatingDao getOrderItemRatingDao() {
        return orderItemRatingDao;
    }

    public UnitDao getUnitDao() {
        return unitDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public ManagerLogDao getManagerLogDao() {
        return managerLogDao;
    }

    public ManagerLocationDao getManagerLocationDao() {
        return managerLocationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public Folder_ProductDao getFolder_ProductDao() {
        return folder_ProductDao;
    }

    public Route_CustomerDao getRoute_CustomerDao() {
        return route_CustomerDao;
    }

}
