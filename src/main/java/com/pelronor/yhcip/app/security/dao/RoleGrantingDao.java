package com.pelronor.yhcip.app.security.dao;

import com.pelronor.yhcip.app.organization.dao.BaseLogDao;

/**
 * 描述：角色授权关系数据访问接口
 */
public interface RoleGrantingDao extends BaseLogDao {

}
