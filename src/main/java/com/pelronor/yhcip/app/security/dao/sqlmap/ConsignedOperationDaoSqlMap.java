package com.pelronor.yhcip.app.security.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.sqlmap.BaseLogDaoSqlmap;
import com.pelronor.yhcip.app.security.dao.ConsignedOperationDao;

/**
 * 描述：委托授权操作数据访问接口实现类
 */
public class ConsignedOperationDaoSqlMap extends BaseLogDaoSqlmap implements ConsignedOperationDao {

}
