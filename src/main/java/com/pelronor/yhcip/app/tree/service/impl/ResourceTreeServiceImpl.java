package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.yhcip.app.tree.service.TreeService;

/**
 * Resource tree service implementation.
 */
public class ResourceTreeServiceImpl extends AbstractResourceTreeServiceImpl  implements TreeService  {

}
