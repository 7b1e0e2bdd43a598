package com.jalrarix.shouloubao.model;

import com.jalrarix.core.bean.BaseBean;

/**
 * Reply of house.getHouseDetail (HttpApi.getHouseDetail, which nothing calls); no field of it is read.
 */
public class buildDetailResultInfo extends BaseBean {
}
