/*
 * Adds nothing to BaseLogDao; it only gives consignation roles their own logging DAO type.
 */
package com.pelronor.yhcip.app.organization.dao;

public abstract interface ConsignationRoleDao extends BaseLogDao {
}
