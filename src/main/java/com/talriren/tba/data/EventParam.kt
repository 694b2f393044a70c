package com.talriren.tba.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** One stored tracking event: its JSON text, creation time and failed uploads. */
@Entity
class EventParam(var paramString: String = "") {
    @Id
    var id: Long = 0
    var date: Long = System.currentTimeMillis()
    var failCount: Int = 0
    var isInstall: Boolean = false
}
