package com.zenrania.qyservice.bean;

/**
 * The user that /ws/userRegister created; a refusal carries no phone.
 */
public class RegisterResponse {
    private String phone;

    public String getPhone() {
        return phone;
    }
}
