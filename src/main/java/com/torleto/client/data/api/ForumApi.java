package com.torleto.client.data.api;

import com.torleto.client.api.DataService;
import com.torleto.client.model.param.ListParam;

import app.callback.Task;

/** Forum lists, loaded through DataService. */
public class ForumApi {
    public static Task fetchRecordList(ListParam params) {
        return DataService.loadList(params, false);
    }
}
