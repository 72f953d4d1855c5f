/*
 * Takes all of its behaviour from BaseLogDaoSqlmap; its statement prefix comes from
 * setDomainObjectName.
 */
package com.pelronor.yhcip.app.organization.dao.sqlmap;

import com.pelronor.yhcip.app.organization.dao.ConsignationRoleDao;

public class ConsignationRoleDaoSqlMap extends BaseLogDaoSqlmap implements ConsignationRoleDao {
}
