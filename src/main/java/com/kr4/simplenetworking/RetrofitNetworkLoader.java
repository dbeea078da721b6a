package com.kr4.simplenetworking;

/**
 * Base of the Retrofit API holders (api/EventListAPI); it adds nothing.
 */
public class RetrofitNetworkLoader {
}
