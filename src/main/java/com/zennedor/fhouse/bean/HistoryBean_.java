/*
 * Metadata that tells ObjectBox how HistoryBean is stored. It holds the entity and database name,
 * the class, entity id 1, the id and name properties, the id getter and the cursor factory. Each
 * interface method only returns one of these static constants. These ids must match the ones
 * MyObjectBox writes into the model.
 */
package com.zennedor.fhouse.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox 元数据
 */
public final class HistoryBean_ implements EntityInfo<HistoryBean> {

    public static final String __DB_NAME = "HistoryBean";
    public static final Class<HistoryBean> __ENTITY_CLASS = HistoryBean.class;
    public static final CursorFactory<HistoryBean> __CURSOR_FACTORY = new HistoryBeanCursor.Factory();
    /**
     * Matches the entity id 1 given to entityBuilder.id in MyObjectBox.
     */
    public static final int __ENTITY_ID = 1;
    static final HistoryBeanIdGetter __ID_GETTER = new HistoryBeanIdGetter();
    /**
     * __INSTANCE must be created before id and name, because static fields start in textual order
     * and both properties take __INSTANCE.
     */
    public static final HistoryBean_ __INSTANCE = new HistoryBean_();
    /**
     * The third argument, 1, matches property id 1 for "id" in MyObjectBox, and true marks it as
     * the id property.
     */
    public static final Property<HistoryBean> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    /**
     * Property id 2 matches the "name" property in MyObjectBox.
     */
    public static final Property<HistoryBean> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    @SuppressWarnings("unchecked")
    public static final Property<HistoryBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
    };
    public static final Property<HistoryBean> __ID_PROPERTY = id;
    public static final String __ENTITY_NAME = "HistoryBean";
    @Override
    @SuppressWarnings("unchecked")
    public Class<HistoryBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<HistoryBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<HistoryBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<HistoryBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<HistoryBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class HistoryBeanIdGetter implements IdGetter<HistoryBean> {
        @Override
        public long getId(HistoryBean object) {
            Long id = object.getId();
            // A null id maps to 0, the value ObjectBox reads as not yet stored.
            return id != null ? id: 0;
        }
    }
}
