package pridaNia.utill;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Builds the API of one server through Retrofit, with Gson reading the replies.
 */
public class RestClient {

    private final API api;

    public RestClient(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The API is built once per client, so another server needs a new RestClient.
        api = retrofit.create(API.class);
    }

    public API get() {
        return api;
    }
}
