/*
 * A ContentData whose type is always EPISODE.
 */
package com.symerex.client.connect.core.datasources;

public class FooterContentData extends ContentData {

    @Override
    public Type getType()
    {
        return Type.EPISODE;
    }

}
