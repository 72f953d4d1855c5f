package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.yhcip.app.tree.service.TreeService;

/**
 * 组织机构管理树
 */
public class OrganizationTreeServiceImpl extends AbstractOrganizationTreeServiceImpl implements TreeService {

}
