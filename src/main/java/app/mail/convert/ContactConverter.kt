/*
 * Builds a ContactModel from a stored contact row: it copies the id, type and mtime columns, fills
 * the rest by unpacking the row's data buffer, then derives userHash.
 */
package app.mail.convert

import app.attach.BufferHandle
import app.crashlytics.store.ContactEntity
import com.alladex.app.cyrinex.models.mail.ContactModel

object ContactConverter {
    /**
     * 将Contact数据库实体转换为ContactModel模型
     * @param entity Contact实体对象
     * @return 转换后的模型对象
     */
    fun fromEntity(entity: ContactEntity): ContactModel {
        val model = ContactModel()
        
        model.outerId = entity.id.toInt()
        model.mContactType = entity.contactType
        model.mtime = entity.mtime
        model.unpack(BufferHandle(entity.data))
        // The hash is computed last, so it is taken from the model after unpacking.
        model.userHash = model.contactHashCode()
        
        return model
    }
}
