/*
 * Stand-in for com.lansosdk.box.AudioSource, an internal of the LanSong video SDK (vendor jar with native
 * code, served by no registry): a sound track of a render (only its type is used).
 */
package com.lansosdk.box;

public class AudioSource {
}
