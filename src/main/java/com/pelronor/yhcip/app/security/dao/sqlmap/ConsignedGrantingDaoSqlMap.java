package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.ConsignedGrantingDao;

/**
 * 描述：委托授权关系数据访问接口实现类
 */
public class ConsignedGrantingDaoSqlMap extends BaseLogDaoSqlmap implements ConsignedGrantingDao {

}
