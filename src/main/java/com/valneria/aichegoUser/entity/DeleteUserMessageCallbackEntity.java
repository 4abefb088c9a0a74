/*
 * Result of deleting one message: a status code and the message id.
 */
package com.valneria.aichegoUser.entity;

public class DeleteUserMessageCallbackEntity {
	
	//status (0-成功,1-系统错误,2-数据非法,3-更新失败)
	int status;
	int messageid;
}
