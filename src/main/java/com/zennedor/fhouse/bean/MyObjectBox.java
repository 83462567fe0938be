/*
 * Builds the ObjectBox store setup for this app. builder() turns the model bytes from getModel
 * into a BoxStoreBuilder and registers HistoryBean_. getModel records the last used entity, index
 * and relation ids with their uids, then adds the HistoryBean entity with its id and name
 * properties. These ids must stay in step with HistoryBean_, which uses entity 1 and properties 1
 * and 2.
 */
package com.zennedor.fhouse.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(HistoryBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        int lastEntityId = 1;
        long lastEntityUid = 5347271691093883727L;
        // Index and relation ids are zero because the model declares neither.
        int lastIndexId = 0;
        long lastIndexUid = 0;
        int lastRelationId = 0;
        long lastRelationUid = 0;
        modelBuilder.lastEntityId(lastEntityId, lastEntityUid);
        modelBuilder.lastIndexId(lastIndexId, lastIndexUid);
        modelBuilder.lastRelationId(lastRelationId, lastRelationUid);

        buildEntityHistoryBean(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityHistoryBean(ModelBuilder modelBuilder) {

        ModelBuilder.EntityBuilder entityBuilder;

        entityBuilder = modelBuilder.entity("HistoryBean");
        // The entity records its highest property id, 2 for name, before any property is added.
        // The variables are then reused for each property.
        int lastPropertyId = 2;
        long lastPropertyUid = 7381660041528618321L;
        int lastEntityId = 1;
        long lastEntityUid = 5347271691093883727L;
        entityBuilder.id(lastEntityId, lastEntityUid);
        entityBuilder.lastPropertyId(lastPropertyId, lastPropertyUid);

        int entityFlags = 1;
        entityBuilder.flags(entityFlags);

        int propertyFlags = 131;
        lastPropertyId = 1;
        lastPropertyUid = 8330986543503997123L;
        entityBuilder.property("id", 6)
                .id(lastPropertyId, lastPropertyUid)
                .flags(propertyFlags);

        lastPropertyId = 2;
        lastPropertyUid = 7381660041528618321L;
        // name gets an id but no flags call, unlike the id property.
        entityBuilder.property("name", 9)
                .id(lastPropertyId, lastPropertyUid);

        // entityDone must close the entity before modelBuilder.build() serialises the model.
        entityBuilder.entityDone();

    }


}
