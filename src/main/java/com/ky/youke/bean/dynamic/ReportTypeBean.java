/*
 * One report reason with id, name, remark and is_show, plus a select flag that holds whether the
 * user has picked it.
 */
package com.ky.youke.bean.dynamic;

/**
 * Des：举报类型
 */
public class ReportTypeBean {

    private int id;
    private String name;
    private String remark;
    private int is_show;
    private boolean select;

    /**
     * All five values are fixed here; afterwards only select can change, through setSelect.
     */
    public ReportTypeBean(int id, String name, String remark, int isShow, boolean select) {
        this.id = id;
        this.name = name;
        this.remark = remark;
        this.is_show = isShow;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
