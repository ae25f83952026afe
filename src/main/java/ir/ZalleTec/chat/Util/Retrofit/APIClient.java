/*
 * Builds the Retrofit instance that turns the endpoint declarations into HTTP calls against
 * keys.baseUrl, with JSON mapped by Gson.
 */
package ir.ZalleTec.chat.Util.Retrofit;

import java.util.concurrent.TimeUnit;

import ir.ZalleTec.chat.Util.keys;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {



        public static Retrofit getClient(){

            // A new OkHttpClient and Retrofit are built on every call; the write timeout is ten
            // times the others, leaving room for large request bodies such as multipart uploads.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(keys.baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();


            return retrofit;
        }




}
