package com.sysabex.db;

import android.content.Context;
import android.os.Environment;

import com.sysabex.R;
import com.sysabex.util.Config;
import com.sysabex.util.ServiceUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Servis konfigürasyon dosyası.
 */
public class ServiceConfig {

    /**
     * Servis adresi
     */
    public static String SERVICE_URI        = "https://test-fleet-service.example/mobilws/services/";
    /**
     * Uygulama adı. Servise her istekte uygulama adı bildirilmektedir
     */
    public static String APP_NAME           = "kopilotfilom";
    /**
     * Servise bağlanan kullanıcıya servis tarafından üretilen login Token bilgisidir.
     */
    public static String Token,
            UserName;
    /**
     * Adres önerisi servisinin adresi
     */
    public static String ADDRESS_URI        = "https://www.locationbox.com.tr/locationbox/services";
    /**
     * Konum üretilecek adres için konkulabox'tan alınan adres anahtarıdır
     */
    public static String LOCATIONBOX_KEY    = "YOUR_LOCATIONBOX_KEY"; // Adres üretme anahtarı
    /**
     * SSS adres anahtarıdır
     */
    public static int SYSABEX_APP_ID       = 0; // SSS için appID

    /**
     * Servis bağlantı sayısı sınırı.
     */
    public static int call_count = 5;



    public static boolean closedConnection = false;

    /**
     * Okhttpclient singliton instance değişkenidir
     */
    public static OkHttpClient httpclient;

    /**
     * Servis bağlantıları global bloke değişkenidir.
     */
    public static Boolean
            call_service = true;

    /**
     * Test uygaması olduğunu belirten bir bayraktır. True olduğunda test servisine bağlanır.
     */
    private static Boolean isTest = false;

    /**
     * OkHttp3 nesnesidir. Return ettiği nesne singliton nesnedir. Nesne üretiminde cache oluşturulmaktadır.
     */
    public static synchronized OkHttpClient getClient() {
        // Lazily created; the method is synchronised so concurrent first calls build a single
        // client.
        if (httpclient == null) {
            // The spec built here is discarded and not passed to the client.
            new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .allEnabledTlsVersions()
                    .allEnabledCipherSuites()
                    .build();
            httpclient = new OkHttpClient.Builder()
                    .cache(new okhttp3.Cache(ServiceConfig.getDirectory(), Long.parseLong((String.valueOf(10 * 1024 * 1024)))))
                    .retryOnConnectionFailure(false)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS).build();
        }
        return httpclient;
    }

    /**
     * OkHttp3 nesnesidir. 5 dakikalık zaman aşımlarıyla yeni bir OkHttpClient nesnesi döner.
     */
    public static OkHttpClient getClients() {
        // A new client on every call with 5-minute timeouts and no cache, unlike the shared
        // getClient().
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(5, TimeUnit.MINUTES) // connect timeout
                .writeTimeout(5, TimeUnit.MINUTES) // write timeout
                .readTimeout(5, TimeUnit.MINUTES); // read timeout
        return client.build();
    }


    /**
     * OkHttpClient için cache dizini
     */
    public static File getDirectory() {
        // Builds a UCC folder under the device data directory; the cache itself lives in its "tmp"
        // child.
        File root = new File(Environment.getDataDirectory().getPath() + File.separator + "UCC" + File.separator);
        if (!root.exists()) root.mkdirs();
        return new File(root, "tmp");
    }

    /**
     * Kaynak dosyalarından uygulama ayarlarını okuyarak ilgili değişkenlere atar.
     */
    public static void setAppConfig(Context context) {
        isTest = context.getResources().getBoolean(R.bool.is_test);
        SERVICE_URI =context.getResources().getString(isTest ? R.string.test_service_uri : R.string.service_uri);
        ADDRESS_URI = context.getResources().getString(R.string.address_uri);
        SYSABEX_APP_ID =context.getResources().getInteger(R.integer.sysabex_app_id);
        APP_NAME = context.getResources().getString(ServiceUtil.isHMS(context)? R.string.service_name_huawei : R.string.service_name);
        Config.sss_uri = context.getResources().getString(R.string.sss_uri);
    }

}
