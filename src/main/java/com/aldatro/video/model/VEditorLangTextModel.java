/*
 * Pairs a language option with a selection flag; each of the twelve LangType constants carries a
 * Chinese display name and a short lowercase language code.
 */
package com.aldatro.video.model;

public class VEditorLangTextModel {
   public LangType type;
   public boolean isSelect;
  //VEditorLangTextModel.LangType.getCnName():中文

    public VEditorLangTextModel(LangType type, boolean isSelect) {
        this.type = type;
        this.isSelect = isSelect;
    }

    public enum LangType {
        Zh("简体","zh"),
        CHT("繁体","cht"),
        EN("英语","en"),
        YUE("粤语","yue"),
        JP("日语","jp"),
        WYW("文言文","wyw"),
        KOR("韩语","kor"),
        ARA("阿拉伯语","ara"),
        RU("俄语","ru"),
       IT("意大利语","it"),
        PT("葡萄牙语","pt"),
        SPA("西班牙语","spa"),
        ;

        /**
         * The first argument is stored as cnName; for example Zh yields getLanguage() of zh and
         * CHT yields cht.
         */
        LangType(String name,String language) {
            this.cnName = name;
            this.language = language;
        }

        String cnName;
        String language;
        public String getCnName() {
            return cnName;
        }
        public String getLanguage() {
            return language;
        }
    }

}
