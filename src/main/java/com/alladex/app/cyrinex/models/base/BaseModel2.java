/*
 * Holds the JSON key names for the id, outer id and hash fields, plus one shared companion
 * instance.
 */
package com.alladex.app.cyrinex.models.base;

/*
* BaseModel2
* Базовая модель с ключами полей.
* */

public abstract class BaseModel2 {

    public static final String ID = "nid";
    public static final String OUTER_ID = "outer_id";
    public static final String HASH = "hash";

    public static final BaseModelCompanion Companion
            = new BaseModelCompanion();

}
