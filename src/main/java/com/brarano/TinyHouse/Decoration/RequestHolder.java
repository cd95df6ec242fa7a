package com.brarano.TinyHouse.Decoration;

import com.bumptech.glide.request.Request;

/**
 * Something that keeps the Glide request loading into it, so that the request can be cleared.
 */
public interface RequestHolder {

    Request getRequest();

    void setRequest(Request request);
}
