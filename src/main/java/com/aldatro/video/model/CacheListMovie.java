/*
 * Holder for a list of PhotoMovieListBean.PhotoMovieItem entries, null until set.
 */
package com.aldatro.video.model;

import java.util.List;

public class CacheListMovie {

    public List<PhotoMovieListBean.PhotoMovieItem> items;
}
