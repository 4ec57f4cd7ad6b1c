package app.mail.convert

import app.attach.BufferHandle
import app.crashlytics.store.MessageEntity
import com.alladex.app.cyrinex.models.mail.MessageModel

object MessageConverter {
    /**
     * 将Message数据库实体转换为MessageModel模型
     * @param entity Message实体对象
     * @return 转换后的模型对象
     */
    fun fromEntity(entity: MessageEntity): MessageModel {
        val model = MessageModel()
        
        // The packed message first: the row's columns below are the newer state of its flags.
        model.unpack(BufferHandle(entity.data))
        // toInt() keeps only the low 32 bits, so a Long id beyond the Int range wraps to a
        // different outerId.
        model.outerId = entity.id.toInt()
        model.received = entity.received
        model.date = entity.date
        model.isFavorite = entity.favorite
        model.inGarbage = entity.inGarbage
        model.isTemporary = entity.temporary
        model.isUnread = entity.unread
        
        return model
    }
}
