package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.yhcip.app.tree.service.TreeGrantService;

/**
 * Resource granting tree service implementation.
 */
public class ResourceGrantingTreeServiceImpl extends AbstractResourceGrantingTreeServiceImpl implements TreeGrantService  {

}
