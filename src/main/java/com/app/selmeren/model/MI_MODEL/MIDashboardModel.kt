package com.app.selmeren.model.MI_MODEL

class MIDashboardModel {
    var text: String? = null
    var value: String? = null
    var title: String? = null
    var isBold: Boolean? = null
    var data_arrayList: List<Data_Array>? = null
        /**
         * Outside code can only read this list, never assign it.
         */
        private set

    /**
     * Because it is inner, each Data_Array holds a reference to its enclosing MIDashboardModel.
     */
    inner class Data_Array {
        private val value_1: String? = null
        private val value_2: String? = null
        private val value_3: String? = null
    }
}
