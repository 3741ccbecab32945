/*
 * Abstract contract for any paged media list: the current page's media together with its
 * pagination.
 */
package com.telraren.eitvcloudapi.model;

import java.util.List;

/**
 * Lista paginada de midias
 */
public abstract class DefaultMediaList {

    public abstract List<MediaInfo> getMediaList();

    public abstract Pagination getPagination();
}
