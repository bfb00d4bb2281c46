/*
 * Resolves the app's server endpoint URLs at runtime: each annotated static String field starts
 * null and init fills it with a base URL plus its path suffix. The two base URLs are read from the
 * "url_setting" SharedPreferences under "base_url" and "base_https_url". If a key is absent, the
 * current Base_Url or Base_Https_Url value is used, and the chosen bases are written back into
 * those two fields. init must run before any endpoint field is read, and each field's isHttps flag
 * decides which base it gets.
 */
package com.brilelia.lib.business.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class MKUrl {

    /**
     * Not final because processUrl overwrites it with the resolved base. It is also the
     * SharedPreferences default, so a repeated init with nothing stored keeps whatever the
     * previous run set.
     */
    public static String Base_Url = "http://api.shop.example";
    public static String Base_Https_Url = "https://api.shop.example";

    /**
     * Declared final and carries no annotation, so processUrl never touches this absolute URL
     * whatever base URLs are stored.
     */
    public static final String URL_POST_IMG = "http://img.shop.example/service.php";

    @HttpUrl(postFix = "/item/get")
    public static String ITEM_GET = null;
    @HttpUrl(postFix = "/item/list")
    public static String ITEM_LIST_GET = null;
    @HttpUrl(postFix = "/item/collection/add")
    public static String ITEM_ADD_COLLECT = null;
    @HttpUrl(postFix = "/item/collection/delete")
    public static String ITEM_DELETE_COLLECT = null;
    @HttpUrl(postFix = "/trade/cart/item/add")
    public static String ITEM_ADD_CART = null;
    @HttpUrl(postFix = "/item/comment/add")
    public static String ITEM_ADD_COMMENT = null;
    @HttpUrl(postFix = "/item/comment/list")
    public static String ITEM_COMMENT_LIST = null;

    @HttpUrl(postFix = "/trade/order/add")
    public static String ORDER_ADD = null;
    @HttpUrl(postFix = "/trade/order/payment_url/get")
    public static String GET_PAYMENT = null;
    @HttpUrl(postFix = "/trade/order/pay_type/update")
    public static String UPDATE_PAYMENT = null;
    @HttpUrl(postFix = "/trade/order/delete")
    public static String ORDER_DELETE = null;
    @HttpUrl(postFix = "/trade/order/cancel")
    public static String ORDER_CANCEL = null;
    @HttpUrl(postFix = "/trade/order/list")
    public static String ORDER_LIST = null;
    @HttpUrl(postFix = "/trade/order/get")
    public static String ORDER_GET = null;
    @HttpUrl(postFix = "/trade/order/refund/apply")
    public static String ORDER_APPLY_REFUND = null;
    @HttpUrl(postFix = "/trade/order/receipt")
    public static String ORDER_RECEIPT = null;
    @HttpUrl(postFix = "/trade/order/statistic/get")
    public static String ORDER_GET_STATISTIC = null;


    @HttpUrl(postFix = "/trade/order/delivery_info/list")
    public static String DELIVERY_GET = null;
    @HttpUrl(postFix = "/delivery/sub_region/list")
    public static String DELIVERY_LIST = null;

    @HttpUrl(postFix = "/user/logout")
    public static String USER_LOGOUT = null;
    @HttpUrl(postFix = "/message/verify_code/send")
    public static String USER_SEND_SMS = null;
    @HttpUrl(postFix = "/user/password/update")
    public static String USER_CHANGE_PASSWORD = null;
    @HttpUrl(postFix = "/item/collection/list")
    public static String USER_GET_COLLECTION = null;

    @HttpUrl(postFix = "/user/consignee/list")
    public static String GET_CONSIGNEE_LIST = null;
    @HttpUrl(postFix = "/marketing/user/coupon/list")
    public static String GET_COUPON_LIST = null;
    @HttpUrl(postFix = "/auth/session_token/get")
    public static String GET_SESSION_TOKEN = null;
    @HttpUrl(postFix = "/user/consignee/add")
    public static String ADD_CONSIGNEE = null;
    @HttpUrl(postFix = "/user/consignee/map/add")
    public static String ADD_CONSIGNEE_WITH_LL = null;
    @HttpUrl(postFix = "/user/consignee/delete")
    public static String DELETE_CONSIGNEE = null;
    @HttpUrl(postFix = "/user/consignee/update")
    public static String UPDATE_CONSIGNEE = null;
    @HttpUrl(postFix = "/user/consignee/map/update")
    public static String UPDATE_CONSIGNEE_BY_LL = null;
    @HttpUrl(postFix = "/user/consignee/default/set")
    public static String DEFAULT_CONSIGNEE = null;
    @HttpUrl(postFix = "/user/auth/add")
    public static String USER_ADD_AUTH_INFO = null;
    @HttpUrl(postFix = "/user/auth/get")
    public static String USER_GET_AUTH_INFO = null;

    @HttpUrl(postFix = "/trade/cart/item/list")
    public static String GET_CART_LIST = null;
    @HttpUrl(postFix = "/trade/cart/item/number/update")
    public static String UPDATE_CART = null;
    @HttpUrl(postFix = "/trade/cart/item/remove")
    public static String REMOVE_CART = null;

    @HttpUrl(postFix = "/trade/order/settlement/get")
    public static String GET_SETTLEMENT = null;


    @HttpUrl(postFix = "/trade/order/statistic/get")
    public static String GET_ORDER_NUMBER = null;

    @HttpUrl(postFix = "/marketing/wealth_account/list")
    public static String GET_WEALTH_ACCOUNT = null;
    @HttpUrl(postFix = "/user/current_user/get")
    public static String GET_USER_INFO = null;

    @HttpUrl(postFix = "/trade/order/item/comment/add")
    public static String ORDER_COMMENT_ADD = null;
    @HttpUrl(postFix = "/trade/refund/apply")
    public static String ORDER_REFUND = null;
    @HttpUrl(postFix = "/trade/refund/reason/list")
    public static String ORDER_GET_REFUND_REASON_LIST = null;
    @HttpUrl(postFix = "/marketing/activity_coupon/is_available")
    public static String COUPON_IS_AVAILABLE = null;
    @HttpUrl(postFix = "/marketing/activity_coupon/exchange")
    public static String EXCHANGE_COUPON = null;


    //----------------------------------店铺---------------------------------
    @HttpUrl(postFix = "/store/list")
    public static String STORE_GET_SELLER_LIST = null;

    @HttpUrl(postFix = "/store/list/get")
    public static String STORE_GET_STORE_DETAIL = null;
    @HttpUrl(postFix = "/store/by_coordinates/get")
    public static String STORE_GET_STORE_DETAIL_BY_LL = null;
    @HttpUrl(postFix = "/store/config/delivery_type_support/get")
    public static String STORE_GET_STORE_DELIVERY_TYPE_SUPPORT = null;
    //----------------------------------店铺---------------------------------


    @HttpUrl(isHttps = true, postFix = "/user/login")
    public static String USER_LOGIN = null;
    @HttpUrl(isHttps = true, postFix = "/user/openid/login")
    public static String OPENID_LOGIN = null;
    @HttpUrl(isHttps = true, postFix = "/user/register")
    public static String USER_REGISTER = null;
    @HttpUrl(isHttps = true, postFix = "/user/open_info/bind")
    public static String USER_BIND = null;
    @HttpUrl(isHttps = true, postFix = "/user/password/reset")
    public static String USER_FORGET_PASSWORD = null;
    @HttpUrl(isHttps = true, postFix = "/user/wechat/login")
    public static String WX_LOGIN = null;
    @HttpUrl(isHttps = true, postFix = "/auth/access_token/refresh")
    public static String REFRESH_ACCESS_TOKEN = null;

    /**
     * Must run before any endpoint field is read. Calling it again rebuilds every annotated field
     * from the current stored or field bases.
     */
    public static void init(Context context) {
        try {
            processUrl(context);
        } catch (ReflectiveOperationException e) {
            // Both checked reflection exceptions are subclasses of ReflectiveOperationException,
            // so any failure surfaces as an unchecked IllegalStateException that carries the
            // cause.
            throw new IllegalStateException(e);
        }
    }

    // Fills every annotated field from the stored base urls via reflection
    private static void processUrl(Context context) throws NoSuchFieldException, IllegalAccessException {
        String base_url ;
        String base_https_url ;
        // A null context skips the preferences and reuses the two base fields' current values, so
        // endpoints are rebuilt from whatever bases are already set.
        if(context!=null){
            SharedPreferences sharedPreferences = context.getSharedPreferences("url_setting", Context.MODE_PRIVATE);
             // An absent key yields the current field value, so an install with no stored setting
             // keeps the compiled defaults.
             base_url = sharedPreferences.getString("base_url", Base_Url);
             base_https_url = sharedPreferences.getString("base_https_url", Base_Https_Url);
        }else{
            base_url = Base_Url;
            base_https_url = Base_Https_Url;
        }

        // Both bases are settled before this loop starts. Because of that, the unspecified order
        // that getDeclaredFields returns has no effect on the results, even though the base fields
        // themselves are rewritten inside the loop.
        Field[] fields = MKUrl.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            // A field without the annotation is changed only if it is one of the two base fields;
            // every other unannotated field is left as it is.
            if (field.isAnnotationPresent(HttpUrl.class)) {
                HttpUrl httpUrl = field.getAnnotation(HttpUrl.class);
                String postfix = httpUrl.postFix();
                boolean isHttps = httpUrl.isHttps();
                if (isHttps) {
                    field.set(null, base_https_url + postfix);
                } else {
                    field.set(null, base_url + postfix);
                }
            } else {
                // Writing the resolved bases back makes later reads of these two fields match the
                // preferences. They also become the defaults for any later init.
                if (field.getName().equals("Base_Url")) {
                    field.set(null, base_url);
                } else if (field.getName().equals("Base_Https_Url")) {
                    field.set(null, base_https_url);
                }
            }
        }
    }

    /**
     * RUNTIME retention is what lets isAnnotationPresent and getAnnotation see this annotation
     * during processUrl; with a shorter retention no field would be filled.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface HttpUrl {
        /**
         * With the empty default, an annotated field that gives no postFix receives just the bare
         * base URL.
         */
        public String postFix() default "";

        /**
         * Defaults to false, so a field with no isHttps setting is built on the plain HTTP base.
         */
        public boolean isHttps() default false;
    }
}
