/*
 * Receives emoji tokens, including "/DEL", and sticker picks from the face panel.
 */
package com.torleto.client.widget.face;

public interface FaceSelectListener {
    void onFaceSelected(String packId, String token);

    void onStickerSelected(String packId, String fileName, String filePath);
}
