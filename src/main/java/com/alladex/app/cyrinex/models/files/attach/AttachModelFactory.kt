/*
 * Maps a numeric attachment type code to an AttachModel subclass. createModel builds an empty
 * model tagged with that code. readModel reads the code from a PackStream and then lets the model
 * read the rest of its body.
 */
package com.alladex.app.cyrinex.models.files.attach

import app.attach.PackStream
import java.io.IOException

object AttachModelFactory {

    fun createModel(type: Int): AttachModel {
        val model = when (type) {
            25 -> AttachModel.VideoAttachModel()
            7 -> AttachModel.PictureAttachModel()
            6 -> AttachModel.MusicAttachModel()
            5 -> AttachModel.FileAttachModel()
            else -> AttachModel()
        }
        // The code is stored even when it is unknown, in which case a plain AttachModel carries
        // it.
        model.setType(type)
        return model
    }

    fun readModel(stream: PackStream, needOriginalId: Boolean): AttachModel {
        val type = stream.readInt(needOriginalId)
        val model = when (type) {
            25 -> AttachModel.VideoAttachModel()
            7 -> AttachModel.PictureAttachModel()
            6 -> AttachModel.MusicAttachModel()
            5 -> AttachModel.FileAttachModel()
            // Code 82 is accepted only when reading; createModel gives a plain AttachModel for it.
            82 -> AttachModel.ExternalVideoAttachModel()
            else -> throw IOException("BAD ATTACHMENT TYPE $type")
        }
        model.unpack(stream, false, needOriginalId)
        return model
    }

}
