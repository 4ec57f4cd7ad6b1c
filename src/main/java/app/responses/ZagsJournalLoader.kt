package app.responses

import android.text.TextUtils

import app.chat.async.BaseLoader
import app.chat.async.PageRequest
import app.chat.async.PagedRequest
import app.chat.async.ResultList
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.ResponseCallback
import app.chat.handlers.ZagsListAdapter
import app.errors.LoadException
import app.upload.RequestParams

import com.bumptech.glide.e_2

class ZagsJournalLoader(adapter: ZagsListAdapter, filter: RoomFilter) : BaseLoader(adapter) {

    // Инициализация страницы
    var page = 1
    /**
     * createLoader rethrows this right after execute(), so an error surfaces only if the error
     * callback has set it by then; createLoader clears it before each request, so only an error
     * from the current request is thrown.
     */
    var lastError2: LoadException? = null

    init {
        applyIpSource(filter)  // Установка фильтра
    }

    // Создание запроса загрузки
    override fun createLoadRequest(): PagedRequest {
        return PageRequest(20, 0).apply {
            completed = true  // Отметка запроса как завершенного
        }
    }

    // Переопределение для получения адаптера как ZagsListAdapter
    override fun provideAdapter(): ZagsListAdapter {
        return adapter as ZagsListAdapter
    }

    // Создание загрузки данных
    override fun createLoader(request: PagedRequest): ResultList {
        val pagedRequest = request as PageRequest
        val resultList = ResultList()

        // Создание параметров запроса
        val requestParams = RequestParams().apply {
            add("P", page)  // Страница
            // TextUtils.isEmpty is true for both null and "", so the query parameter is sent only
            // for non-empty filter text.
            if (!TextUtils.isEmpty((ipSource as RoomFilter).query)) {
                add("query", (ipSource as RoomFilter).query!!)  // Фильтр
            }
        }

        lastError2 = null

        // Отправка запроса через API
        e_2.L(e_2.t("api/chat"), "zagsJournal", requestParams).apply {
            // Установка успешного колбэка
            successCallback = ResponseCallback(resultList, 1, this@ZagsJournalLoader)
            // Установка колбэка ошибки
            errorCallback = CallbackDispatcher(2, this@ZagsJournalLoader)
            // Выполнение запроса
            execute()
        }

        // Обработка ошибки, если она есть
        lastError2?.let { throw it }

        // Если получено меньше лимита, флаг сбрасывается
        if (resultList.size < pagedRequest.limit) {
            // A short page, e.g. 7 rows against a limit of 20, sets complete to false; a full page
            // leaves the flag as ResultList set it.
            resultList.complete = false
        }

        return resultList
    }

    // Подготовка перед загрузкой не требуется
    override fun beginLoad(request: PagedRequest) {
    }

    companion object {
        const val START_PAGE = 0
    }
}
