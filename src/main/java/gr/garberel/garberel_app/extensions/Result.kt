/*
 * Wraps each finished Retrofit call, kept alongside its outcome, in one of two cases of a sealed
 * class.
 */
package gr.garberel.garberel_app.extensions

import retrofit2.Call
import retrofit2.Response

/**
 * Outcome of a Retrofit call. Every response, whatever its status, is a Success whose response
 * can be read (a body that is missing reads as null); every failure of the call is a Failure.
 */
sealed class Result<T> {

    class Success<T>(val call: Call<T>, val response: Response<T>) : Result<T>()

    class Failure<T>(val call: Call<T>, val error: Throwable) : Result<T>()

    companion object {
        /**
         * Result(call, response) and Result(call, error) pick the case by argument type, and the
         * response overload returns Success directly, so callers need no cast.
         */
        operator fun <T> invoke(call: Call<T>, response: Response<T>): Success<T> = Success(call, response)

        operator fun <T> invoke(call: Call<T>, error: Throwable): Result<T> = Failure(call, error)
    }
}
