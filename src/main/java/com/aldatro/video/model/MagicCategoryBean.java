package com.aldatro.video.model;

/**
 * 人像模型列表的分类
 */
public class MagicCategoryBean extends PhotoMovieCategoryBean {

}
