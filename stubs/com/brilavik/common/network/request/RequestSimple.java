/*
 * Replacement for the brilavik common SDK's plain request: it calls a URL (a report such as an
 * impression) and keeps the reply text, or hands the reply to the given parser.
 */
package com.brilavik.common.network.request;

import android.content.Context;

import com.brilavik.common.network.parser.ParserNTCommon;

import java.io.InputStream;
import java.util.Scanner;

public class RequestSimple extends RequestNTCommon {
    private final ParserNTCommon parser;

    public RequestSimple(Context context, String url, ParserNTCommon parser) {
        super(context, url);
        this.parser = parser;
    }

    @Override
    protected Object parse(InputStream body) throws Exception {
        if (parser == null) return new Scanner(body, "UTF-8").useDelimiter("\\A").next();
        return parser.doParser(context, body) ? parser.getResult() : null;
    }
}
