package com.landeto.common.configObjects;

import json.JsonName;

public class BypassCustomAppsContract 
{
    @JsonName("id")
    public int id;

    @JsonName("hashcode")
    public long hashcode;

     /**
      * For example, id 3 and hashcode 42 give "id : 3, hashcode : 42".
      */
     @Override
    public String toString() {
        return "id : " + id + ", hashcode : " + hashcode;
    }
}
