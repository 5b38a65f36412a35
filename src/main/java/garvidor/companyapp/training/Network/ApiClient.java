/*
 * Builds a fresh Retrofit for the given base URL on every call, with Gson turning JSON answers
 * into model objects.
 */
package garvidor.companyapp.training.Network;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiClient {

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
