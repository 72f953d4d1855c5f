package com.pelronor.yhcip.app.security.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;

/**
 * 描述：页面功能数据访问接口
 */
public interface PageDao extends IDao {

}
