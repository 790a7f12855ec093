package com.teltario.ia.asusapp.CustomCamera;

/**
 * The video recorder that the live chat starts on API 21 and later: records with the same screen
 * and limits as MediaRecordActivity and returns the file under extra "videoPath", action
 * "MediaRecord".
 */
public class Camera2VideoActivity extends MediaRecordActivity {
}
