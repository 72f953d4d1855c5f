package com.pelronor.yhcip.app.security.dao;

import com.pelronor.yhcip.app.organization.dao.BaseLogDao;

/**
 * 描述：委托授权操作数据访问接口
 */
public interface ConsignedOperationDao extends BaseLogDao {

}
