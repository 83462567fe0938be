package com.zennedor.fhouse.bean

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * A search history entry. The model is kept by hand in MyObjectBox, HistoryBean_ and
 * HistoryBeanCursor: the fields must stay `id` (Long) and `name` (String), with a no-arg
 * constructor.
 */
@Entity
class HistoryBean {
    @Id(assignable = true)
    var id: Long? = null
    var name: String? = null
}
