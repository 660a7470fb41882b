package com.nordeza.aishufa.request.core;

/**
 * Base of every request's Params. Its public instance fields are the form fields sent, by name.
 */
public class BaseParams {
}
