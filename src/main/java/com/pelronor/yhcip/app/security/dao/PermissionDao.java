package com.pelronor.yhcip.app.security.dao;

import com.pelronor.sysframework.persistence.ibatis.IDao;

/**
 * 描述：权限数据访问接口
 */
public interface PermissionDao extends IDao {

}
