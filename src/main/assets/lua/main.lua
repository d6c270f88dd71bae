-- The SDK's Lua entry. LuaSdkManager keeps this chunk in the global main and calls
-- main(event, ...) for every event; it answers through the Java tables (Game, Account, Common).
local event = ...
local args = { select(2, ...) }

local function quote(s)
    return '"' .. (tostring(s):gsub('[%c"\\]', function(c)
        return string.format('\\u%04x', c:byte())
    end)) .. '"'
end

-- WeChat authorization through Account: done(code), cancel() or fail(code, message)
local function authorize(done, cancel, fail)
    local result, message = Account.wxAuthorizeAsync(function(ctx, code, state, value, errStr)
        if code == 0 then
            done(value)
        elseif code == 1 then
            cancel()
        else
            fail(value, errStr)
        end
    end, nil, event)
    if result ~= 0 then
        fail(result, message)
    end
end

local function login()
    authorize(function(code)
        Game.loginSuccess('{"id":' .. quote(code) .. ',"name":' .. quote('wx_' .. code) .. '}')
    end, function()
        Game.loginCancel()
    end, function(code, message)
        Game.loginFail(tonumber(code) or -1, tostring(message))
    end)
end

local function auth(id)
    authorize(function(code)
        Game.authComplete('{"code":0,"id":' .. tostring(id) .. ',"auth_code":' .. quote(code) .. '}')
    end, function()
        Game.authComplete('{"code":1002,"id":' .. tostring(id) .. ',"msg":"canceled"}')
    end, function(code, message)
        Game.authComplete('{"code":' .. (tonumber(code) or -1) .. ',"id":' .. tostring(id) .. ',"msg":' .. quote(message) .. '}')
    end)
end

-- keys that call(key, prop, l) may name; each answers through Game.commonCallback
local calls = {
    rate = function(prop)
        Common.rate(app_id)
        return '{"code":0}'
    end,
}

-- events the SDK sends on its own; any other name without a leading '/' is a call key
local events = { init = true, init_waiting = true, update_progress = true, test = true }

local function run()
    if event == 'sdk_login' or event == 'manual_login' then
        login()
    elseif event == 'auth' then
        auth(args[1])
    elseif calls[event] then
        Game.commonCallback(args[2], calls[event](args[1]))
    elseif event:sub(1, 1) == '/' or events[event] then
        print('event', event, table.unpack(args))
    else
        Game.commonCallback(args[2], '{"code":-1,"msg":' .. quote('unknown key: ' .. event) .. '}')
    end
end

xpcall(run, error_handler)
