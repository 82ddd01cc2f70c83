/*
 * Holds a response code (default -1) and a list of TypeVideo entries, each with id, name, remark
 * and is_show, and toString prints the code followed by one name-and-id line per entry.
 */
package com.ky.youke.fragment.home_page.bean;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class VideoTypes {

    public int code = -1;


    public ArrayList<TypeVideo>data = new ArrayList<>();



    public class TypeVideo{

        public int id = -1;
        public String name;
        public String remark;
        public int is_show = -1;

    }


    @NonNull
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("code:"+code+"\n");

        // With a null or empty list only the code line is printed, so code 0 gives "code:0\n".
        if (data != null&&data.size()>0){

            for (TypeVideo typeVideo : data){

                buffer.append("----");

                buffer.append( "\n"+",name:");

                buffer.append( typeVideo.name+";id:"+typeVideo.id+"\n");

            }


        }

        return buffer.toString();
    }
}
