/*
 * Turns a raw response string into a value of type T.
 */
package com.rentavik.lib.network.request;

interface IResponseConverter<T> {
	T convertResponse(String jsonRespose);
}
