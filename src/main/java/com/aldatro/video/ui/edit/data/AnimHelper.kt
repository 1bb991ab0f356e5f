/*
 * Looks up text animations by numeric id and builds the picker lists for each phase and for music
 * text. All three methods sit in the companion object and read only AnimType, so they need no
 * instance and keep no state. Each list call builds a fresh ArrayList, so no list is ever shared
 * between calls.
 */
package com.aldatro.video.ui.edit.data

//根据枚举value获取对应的枚举，方便存取
class AnimHelper {
    companion object {
        /**
         * Scans AnimType constants in declaration order and returns the first whose id equals
         * index, e.g. 102 gives cyclicWordScale and 512 gives disolveOut. An id no constant
         * carries, such as 3000 or a negative number, falls back to none rather than null. Because
         * id is a var, the match uses each constant's current id.
         */
        fun getAnimTypeByIndex(index: Int): AnimType {
            for (type: AnimType in AnimType.values()) {
                if (index == type.id) {
                    return type
                }
            }
            return AnimType.none
        }
        // 1: 入场, 2: 循环, 3: 出场
        fun getAnimTypes(type:Int):List<AnimType> {
            val list: ArrayList<AnimType> = ArrayList<AnimType> ()
            when(type){
                // Inbound list of 35 entries, every one with an id below 100, so categoryType
                // reports IN for each, byteDance (11) included.
                1 -> {
                    list.add(AnimType.none)
                    list.add(AnimType.wordByWord4)
                    list.add(AnimType.randomSpring)
                    list.add(AnimType.folderIn)
                    list.add(AnimType.flyIn)
                    list.add(AnimType.flyDown)
                    list.add(AnimType.scaleIn)
                    list.add(AnimType.randomFlyIn)
                    list.add(AnimType.wordByWordSpring)
                    list.add(AnimType.slingshot)
                    list.add(AnimType.disolveIn)
                    list.add(AnimType.wordRotationIn)
                    list.add(AnimType.fadeIn)
                    list.add(AnimType.blurIn)
                    list.add(AnimType.mask)
                    list.add(AnimType.karaoke)
                    list.add(AnimType.faultyPrinter)
                    list.add(AnimType.slideEase)
                    list.add(AnimType.wordByWord)
                    list.add(AnimType.wordByWord2)
                    list.add(AnimType.wordByWord3)
                    list.add(AnimType.filmOpen)
                    list.add(AnimType.spring)
                    list.add(AnimType.scaleFromLarge)
                    list.add(AnimType.rotationAround)
                    list.add(AnimType.slideRight)
                    list.add(AnimType.slideUp)
                    list.add(AnimType.slideUp2)
                    list.add(AnimType.slideDown)
                    list.add(AnimType.rotation)
                    list.add(AnimType.eraseDown)
                    list.add(AnimType.handPainting)
                    list.add(AnimType.typoIn)
                    list.add(AnimType.typoIn2)
                    list.add(AnimType.byteDance)
                }
                // Loop list: none plus the 12 constants with ids from 100 to 146. none still
                // reports IN from categoryType, since its id is 0.
                2 -> {
                    list.add(AnimType.none)
                    list.add(AnimType.heatBeat)
                    list.add(AnimType.lyric)
                    list.add(AnimType.lyric2)
                    list.add(AnimType.cyclicWordScale)
                    list.add(AnimType.wave )
                    list.add(AnimType.waggle  )
                    list.add(AnimType.jump  )
                    list.add(AnimType.swing  )
                    list.add(AnimType.rock  )
                    list.add(AnimType.bullet  )
                    list.add(AnimType.clock  )
                    list.add(AnimType.wiper  )
                }
                // Outbound list: none plus the 14 constants with ids from 500 to 575.
                3 -> {
                    list.add(AnimType.none)
                    list.add(AnimType.randomSpringOut)
                    list.add(AnimType.flyOut)
                    list.add(AnimType.wordByWordSpringOut)
                    list.add(AnimType.slingshotOut)
                    list.add(AnimType.disolveOut)
                    list.add(AnimType.wordRotationOut)
                    list.add(AnimType.fadeOut)
                    list.add(AnimType.maskOut)
                    list.add(AnimType.filmOut)
                    list.add(AnimType.slideEaseOut)
                    list.add(AnimType.rotationOut)
                    list.add(AnimType.slideRightOut)
                    list.add(AnimType.slideUpOut)
                    list.add(AnimType.slideUp2Out)
                }
            }

            return list
        }
        /**
         * Music text animations are kept out of the three phase lists. Their ids 10001 to 10003
         * are 500 or more, so categoryType reports OUT for them.
         */
        fun getMusicAnim(): List<AnimType> {
            val list: ArrayList<AnimType> = ArrayList<AnimType> ()
            list.add(AnimType.musicText1)
            list.add(AnimType.musicText2)
            list.add(AnimType.musicText3)
            return list
        }
    }
}
