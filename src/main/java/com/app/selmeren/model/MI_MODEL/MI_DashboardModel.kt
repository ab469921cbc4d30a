package com.app.selmeren.model.MI_MODEL

class MI_DashboardModel {
    var text: String? = null
    var value: String? = null
    var title: String? = null
    var isBold: Boolean? = null
    var data_arrayList: List<Data_Array>? = null

    /**
     * One row of a row's nested table; value_4 and value_5 are optional columns.
     */
    class Data_Array {
        var value_1: String? = null
        var value_2: String? = null
        var value_3: String? = null
        var value_4: String? = null
        var value_5: String? = null
    }
}
