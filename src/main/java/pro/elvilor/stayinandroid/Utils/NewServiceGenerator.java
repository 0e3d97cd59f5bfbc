package pro.elvilor.stayinandroid.Utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewServiceGenerator {

    /**
     * The base URL comes from the "api.url" system property, so runs and tests can point the app
     * at a local backend.
     */
    public static <S> S createService(Class<S> serviceClass) {
        String baseUrl = System.getProperty("api.url", "http://app.example/");
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(serviceClass);
    }
}
