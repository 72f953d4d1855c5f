package com.pelronor.yhcip.app.security.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;

/**
 * Permission data access interface; it declares nothing beyond IDao.
 */
public interface PermissionDao extends IDao {

}
