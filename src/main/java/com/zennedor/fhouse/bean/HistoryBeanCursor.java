/*
 * Writes HistoryBean entities for ObjectBox. put reads the id and name, passes them to the native
 * collect call and stores the id it returns back on the entity. Factory builds cursors and is
 * exposed through HistoryBean_.__CURSOR_FACTORY.
 */
package com.zennedor.fhouse.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class HistoryBeanCursor extends Cursor<HistoryBean> {

    private final static HistoryBean_.HistoryBeanIdGetter ID_GETTER = HistoryBean_.__ID_GETTER;
    private final static int __ID_name = HistoryBean_.name.id;

    public HistoryBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HistoryBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HistoryBean entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(HistoryBean entity) {
        Long id = entity.getId();

        String name = entity.getName();
        // A null name is sent with property id 0, so no value is written for name.
        int __id2 = name != null ? __ID_name : 0;


        // A null id is sent as 0, which ObjectBox treats as a new object and gives a fresh id. The
        // trailing zero and null arguments are unused value slots.
        long __assignedId = collect313311(cursor, id != null ? id.longValue() : 0, 3, __id2, name, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Storing the id back means a later put of the same object updates it instead of inserting
        // a copy.
        entity.setId(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<HistoryBean> {
        @Override
        public Cursor<HistoryBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new HistoryBeanCursor(tx, cursor, boxStore);
        }
    }
}
